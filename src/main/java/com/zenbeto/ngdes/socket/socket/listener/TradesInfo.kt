/*
 * Keeps a list of at most ten recent trades for the selected market, converted to
 * TransformTradesBean, and hands it to a registered callback through a LiveData signal.
 * subscribePush records the instrument id of every push. It adds trades only when that id matches
 * GlobalValue.selectMarketId. The observer checks the id again at delivery time, and only while
 * isReceive is on. tradesDefaultData is a separate ten-row placeholder filled with "--" values.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.bean.TransformTradesBean
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.ourbit.market.v3.proto.MarketProto
import java.util.Vector

class TradesInfo : SocketInfo() {

    val tradesData by lazy { Vector<TransformTradesBean>() }
    val tradesDefaultData by lazy { setTradesDefaultData() }
    var instrumentId: String = ""
    private val tradesUpdata by lazy { MutableLiveData(false) }
    private var tradesObserve: Observer<Boolean>? = null
    var owner: LifecycleOwner? = null
    var call: ((List<TransformTradesBean>) -> Unit)? = null

    override fun subscribePush(msg: Any) {
        val resp = msg as MarketProto.TradeResp
        // The id is updated even for pushes of other markets, so a signal posted earlier is
        // skipped if a push for another market arrives before delivery.
        this.instrumentId = resp.instrumentId
        if (resp.instrumentId == GlobalValue.selectMarketId) add(resp.tradesList)
    }

    // A single trade is prepended; batches are appended (at most 10). The list is then capped at 10 entries.
    private fun add(tradesList: List<MarketProto.Trade?>) {
        when (tradesList.size) {
            // Example: with ten stored trades, a single new trade goes to index 0, the size
            // becomes 11, and the trim below drops the last entry.
            1 -> tradesData.add(0, getData(tradesList[0]!!))
            // A null element in the list throws NullPointerException through the !! operator.
            0, in 2..9 -> tradesList.forEach { tradesData.add(getData(it!!)) }
            else -> (0..9).forEach { tradesData.add(getData(tradesList[it]!!)) }
        }
        // Removing from the end keeps the front entries, including a freshly prepended single
        // trade.
        while (tradesData.size > 10) tradesData.removeAt(tradesData.lastIndex)
        tradesUpdata.postValue(true)
    }

    private fun getData(trade: MarketProto.Trade): TransformTradesBean = TransformTradesBean(
        trade.direction,
        trade.tradeTime,
        trade.price,
        false,
        trade.volume
    )

    private fun setTradesDefaultData(): Vector<TransformTradesBean> =
        Vector<TransformTradesBean>().apply {
            // Ten rows match the ten-entry cap of tradesData.
            repeat(10) { add(TransformTradesBean("--", "--", "--", false, "--")) }
        }

    fun observe(owner: LifecycleOwner, call: (List<TransformTradesBean>) -> Unit) {
        isReceive = true
        this.owner = owner
        this.call = call
        tradesObserve = object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                if (b == true) {
                    if (this@TradesInfo.isReceive && instrumentId == GlobalValue.selectMarketId) {
                        // The callback receives the live Vector itself, so later pushes change the
                        // same list it holds.
                        this@TradesInfo.call?.invoke(tradesData)
                    }
                }
            }
        }
        tradesObserve?.also { tradesUpdata.observe(owner, it) }
    }

    fun unObserve() {
        isReceive = false
        owner?.also {
            tradesUpdata.removeObservers(it)
            tradesObserve = null
            call = null
            owner = null
        }
    }
}
