/*
 * Turns order-book depth pushes for the currently selected market into display rows for the ask
 * and bid sides, and hands both lists to one registered callback. subscribePush filters by
 * instrument id and calls add. add throttles to one update per 100 ms, reads the price precision
 * for the market, sizes each row's depth bar against the larger of the two sides' reference
 * totals, and invokes the callback. num chooses between a fixed six-level view and a view of every
 * level received, and the lazy default vectors hold matching placeholder rows.
 */
package com.zenbeto.ngdes.socket.socket.listener

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.bean.TransformEntrustBean
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.ourbit.market.v3.proto.MarketProto
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Vector

/**
 * num selects the layout: 6 builds exactly six rows per side from the first six levels, while any
 * other value uses every level in the push and 10 placeholder rows.
 */
class EntrustInfo(private val num: Int) : SocketInfo() {
    private var call: ((List<TransformEntrustBean>, List<TransformEntrustBean>) -> Unit)? =
        null
    /**
     * Both lazy fields start as one-element vectors of placeholder rows, built from num on first
     * access.
     */
    val notAskDataAsk: Vector<List<TransformEntrustBean>> by lazy {
        getDefaultData()
    }
    val notBidDataAsk: Vector<List<TransformEntrustBean>> by lazy {
        getDefaultData()
    }
    /**
     * Price precision for the selected market, refreshed on every accepted update before any price
     * is formatted.
     */
    private var decimals = 1
    /**
     * Time of the last accepted update; it starts at construction, so pushes in the first 100 ms
     * after creating the object are dropped as well.
     */
    var oldTime = System.currentTimeMillis()
    override fun subscribePush(msg: Any) {
        val message = msg as MarketProto.EntrustResp //委托消息
        // The callback only sees depth for the market that is selected at the moment the push
        // arrives.
        if (message.instrumentId == GlobalValue.selectMarketId) {
            add(message.askListList, message.bidListList)
        }
    }

    /**
     * The annotation and mSynchronized both lock this same instance, so concurrent pushes are
     * processed one at a time. Any exception inside, such as a missing precision entry or fewer
     * than six levels in six-row mode, is swallowed and that update is dropped with no callback.
     */
    @Synchronized
    fun add(askListList: List<MarketProto.Ask>, bidListList: List<MarketProto.Bid>) {
        mSynchronized {
            try {
                val nowTimes = System.currentTimeMillis()
                // A push arriving less than 100 ms after the last accepted one returns early; e.g.
                // accepted at 1000, pushes at 1050 and 1099 are dropped, and 1100 is accepted and
                // becomes the new reference.
                if (nowTimes - oldTime < 100) {
                    return@mSynchronized
                } else {
                    oldTime = nowTimes
                }
                // Must run before getPrice is used below; the !! throws if the market has no
                // entry, which ends this update in the catch.
                decimals = PriceDecimalsUtil.mapPriceDecimals[GlobalValue.selectMarketId]!!.toInt()
                val entrustLast = ArrayList<TransformEntrustBean>()
                val entrustListAsk = ArrayList<TransformEntrustBean>()
                val entrustListBid = ArrayList<TransformEntrustBean>()
                var maxVolme: Double
                // 6条的 只取askListList，bidListList的前6条
                when (num) {
                    6 -> {
                        // The sixth level's totalVolume is the reference depth for each side, and
                        // a list with fewer than six levels throws here.
                        val bidTotal = bidListList[5].totalVolume.toDouble()
                        val askTotal = askListList[5].totalVolume.toDouble()
                        maxVolme = bidTotal

                        // Keeps the larger of the two totals, using askTotal on a tie. Both sides are
                        // scaled against this one value, so bar lengths compare across sides.
                        if (!(maxVolme > askTotal)) {
                            maxVolme = askTotal
                        }

                        run {
                            askListList.subList(0, 6).forEachIndexed { _, ask ->
                                val askV = ask.totalVolume.toString()
                                // Example: a level with totalVolume 250 against a maxVolme of 1000
                                // gives a bar fraction of 0.25.
                                val x = getMaxVolume(askV, maxVolme.toString())
                                entrustListAsk.add(
                                    getTransformEntrustBean(
                                        true,
                                        getPrice(ask.askPrice),
                                        ask.askVolume.toInt().toString(),
                                        x
                                    )
                                )
                            }
                        }

                        run {
                            bidListList.subList(0, 6).forEachIndexed { _, bid ->
                                val bidV = bid.totalVolume.toString()
                                val x = getMaxVolume(bidV, maxVolme.toString())
                                entrustListBid.add(
                                    getTransformEntrustBean(
                                        true,
                                        getPrice(bid.bidPrice),
                                        bid.bidVolume.toInt().toString(),
                                        x
                                    )
                                )
                            }
                        }
                        // Only the six-row layout reverses the ask rows; the full-depth branch
                        // keeps them in feed order.
                        entrustListAsk.reverse()
                    }
                    else ->{
                        // Same scaling as the six-row case, but each side's last level is the
                        // reference; an empty list throws and the update is dropped.
                        val bidTotal = bidListList[bidListList.size - 1].totalVolume.toDouble()
                        val askTotal = askListList[askListList.size - 1].totalVolume.toDouble()
                        maxVolme = bidTotal

                        if (!(maxVolme > askTotal)) {
                            maxVolme = askTotal
                        }

                        run {
                            askListList.forEachIndexed { _, ask ->
                                val askV = ask.totalVolume.toString()
                                val x = getMaxVolume(askV, maxVolme.toString())
                                entrustListAsk.add(
                                    getTransformEntrustBean(
                                        true,
                                        getPrice(ask.askPrice),
                                        ask.askVolume.toInt().toString(),
                                        x
                                    )
                                )
                            }
                        }

                        run {
                            bidListList.forEachIndexed { _, bid ->
                                val bidV = bid.totalVolume.toString()
                                val x = getMaxVolume(bidV, maxVolme.toString())
                                entrustListBid.add(
                                    getTransformEntrustBean(
                                        false,
                                        getPrice(bid.bidPrice),
                                        bid.bidVolume.toInt().toString(),
                                        x
                                    )
                                )
                            }
                        }
                    }
                }

                //委托变化比
                if (entrustLast.isNotEmpty()) {
                    if (entrustLast[0].price == entrustListAsk[0].price && entrustLast[1].price == entrustListAsk[1].price && entrustLast[2].price == entrustListAsk[2].price && entrustLast[3].price == entrustListAsk[3].price) {
                        return@mSynchronized
                    }
                    entrustLast.clear()
                    entrustLast.addAll(entrustListAsk)
                }
                // Runs on the thread that called add, and does nothing when no callback is
                // registered.
                call?.invoke(entrustListAsk, entrustListBid)
            } catch (_: Exception) {
            }
        }
    }


    /**
     * Runs foo while holding this instance's monitor; the return@mSynchronized labels in add exit
     * only this lambda.
     */
    private fun mSynchronized(foo: () -> Unit) {
        synchronized(this, foo)
    }

    /**
     * 获取最大深度百分比
     * totalVolume 当前深度的总委托
     * totalMaxVolume 当前最大深度总委托数
     */
    private fun getMaxVolume(totalVolume: String, totalMaxVolume: String): Float {
        // Divides to four decimal places, rounding toward zero, e.g. 333 / 1000 gives 0.333 and 1
        // / 3 gives 0.3333. A zero maximum or an unparsable string makes this throw, and the row
        // gets 0f.
        return try {
            val totalVolumes = BigDecimal(totalVolume)
            val totalMaxVolumes = BigDecimal(totalMaxVolume)
            BigDecimal(totalVolumes.divide(totalMaxVolumes, 4, RoundingMode.DOWN).toString()).toFloat()
        } catch (e: Exception) {
            0f
        }
    }


    /**
     * 数据装填
     */
    private fun getTransformEntrustBean(
        buy: Boolean,
        price: String,
        volume: String,
        maxVolume: Float
    ): TransformEntrustBean {
        val transformEntrustBean = TransformEntrustBean()
        transformEntrustBean.setData(buy, price, volume, maxVolume)
        return transformEntrustBean
    }

    /**
     * 默认值
     */
    private fun getDefaultData(): Vector<List<TransformEntrustBean>> {
        val f: Vector<List<TransformEntrustBean>> = Vector()
        val d = ArrayList<TransformEntrustBean>()
        // The range is inclusive, so 0..5 or 0..9 gives 6 or 10 placeholder rows.
        for (index in 0..if (num == 6) 5 else 9) {
            d.add(TransformEntrustBean().apply { setData("--", "--", 0f) })
        }
        // The vector holds a single list containing all the rows.
        f.add(d)
        return f
    }

    private fun getPrice(price: String): String {
        return formatDecimalNoComma(price, decimals)
    }

    /**
     * Only one callback is kept; registering again replaces the previous one.
     */
    fun observe(call: (List<TransformEntrustBean>, List<TransformEntrustBean>) -> Unit) {
        this.call = call
    }
    fun unObserve() {
        this.call = null
    }
}
