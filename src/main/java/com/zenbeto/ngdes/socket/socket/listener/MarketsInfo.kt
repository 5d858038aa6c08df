/*
 * Holds the latest perpetual-market data pushed over a socket and hands it to one lifecycle-bound
 * listener. subscribePush casts each push to a MarketResp, converts its markets into
 * TransformMarketBean objects with setData, and passes the list to add. Under a lock, add treats a
 * list of more than one entry as the full market list, seeding PriceDecimalsUtil once and then
 * refreshing marketMap and mapFirePrice. It treats a single entry as a trades update kept in
 * clqTrades. Both paths post true to a LiveData flag, and observe turns those flags into
 * marketCall and tradesCall invocations until unObserve detaches them.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.ourbit.market.v3.proto.MarketProto
import timber.log.Timber
import java.util.Vector

class MarketsInfo : SocketInfo() {

    /**
     * Holds at most one list: add and clearClqTrades either fill slot 0 or replace it, so index 0
     * is always the latest single-market update.
     */
    val clqTrades: Vector<ArrayList<TransformMarketBean>> by lazy { Vector<ArrayList<TransformMarketBean>>(1) }

    /**
     * Keyed by marketId; insertion order is kept, so marketCall receives markets in the order they
     * were first stored.
     */
    val marketMap = LinkedHashMap<String, TransformMarketBean>()

    val mapMaxLeverage = LinkedHashMap<String, Int>()

    /**
     * Filled only by initPriceDecimalsAndContractValue from each market's defaultLeverage.
     */
    val mapDefaultLeverage = LinkedHashMap<String, Int>()

    /**
     * Refreshed on every accepted full list; a value is null when that market's firePrice is null.
     */
    val mapFirePrice = HashMap<String, String?>()


    override fun subscribePush(msg: Any) {
        val data = msg as MarketProto.MarketResp
        val marketsList = data.marketsList
        add(setData(marketsList))
    }

    /**
     * Every text field is "--"; built once, so the same instance is reused as the placeholder
     * everywhere.
     */
    val defaultClqBean: TransformMarketBean by lazy { getDefaultTransformMarketBean() }

    fun add(marketsList: ArrayList<TransformMarketBean>) {
        mSynchronized {
            // An empty list falls into the else branch, where index 0 throws and the empty catch
            // swallows it, so nothing is posted.
            if (marketsList.size > 1) {
                if (!PriceDecimalsUtil.initializedData) {
                    initPriceDecimalsAndContractValue(marketsList)
                }
                // Only the first entry's id is checked; once it passes, every entry is stored,
                // whatever its suffix.
                checkMarketId(marketsList[0].marketId) {
                    // 如果不相同
                    if (marketsList.size != marketMap.size) {
                        // Example: the map holds 10 markets and a push brings 8, so the map is
                        // cleared and the 2 missing ones disappear. Equal sizes keep the map and
                        // overwrite by key.
                        marketMap.clear()
                    }

                    marketsList.forEach {
                        // 根据key  更新值
                        it.marketId?.apply {
                            // Entries with a null marketId are skipped.
                            marketMap[this] = it
                            mapFirePrice[this] = it.firePrice
                        }
                    }
                    // postValue delivers on the main thread, and several posts made before
                    // delivery reach observers as one change.
                    clqMarketUpdata.postValue(true)
                }
            } else {
                // 单个行情：更新成交数据
                try {
                    checkMarketId(marketsList[0].marketId) {
                        if (clqTrades.size == 0) {
                            clqTrades.add(marketsList)
                        } else {
                            clqTrades[0] = marketsList
                        }
                        // After the assignment above, clqTrades[0] is marketsList, so the key is
                        // the non-null PERP id that was just checked.
                        marketMap[clqTrades[0][0].marketId!!] = marketsList[0]
                        clqTradesUpdata.postValue(true)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }


    /**
     * Runs foo only for a non-empty id ending in "PERP"; for example "BTC_PERP" proceeds and
     * "BTC_USDT" is only logged. A null id is ignored silently.
     */
    internal fun checkMarketId(marketId: String?, foo: () -> Unit) {
        if (marketId != null) {
            if (marketId.isNotEmpty() && marketId.endsWith("PERP")) {
                foo.invoke()
            } else {
                Timber.d("MarketsInfo     marketId = $marketId  ")
            }
        }
    }


    internal fun initPriceDecimalsAndContractValue(marketsList: ArrayList<TransformMarketBean>) {
        // The flag is set before the loop, so later pushes never reseed. Example: the map holds 5
        // entries and a push of 3 returns without marking it, while a later push of 6 seeds it.
        if (marketsList.size>=PriceDecimalsUtil.mapPriceDecimals.size) {
            PriceDecimalsUtil.initializedData = true
        }else{
            return
        }
        marketsList.forEach {
            // A failure while converting one market stops only that market's remaining fields; the
            // other markets are still processed.
            try {
                it.marketId?.let { marketId ->
                    it.priceDecimals?.apply {
                        PriceDecimalsUtil.mapPriceDecimals[marketId] = toInt()
                    }
                    it.volumeMultiple?.apply {
                        PriceDecimalsUtil.contractValueMap[marketId] = toFloat()
                    }
                    it.maxLeverage?.apply {
                        PriceDecimalsUtil.mapMaxLeverage[marketId] = toInt()
                    }
                    it.defaultLeverage?.apply {
                        mapDefaultLeverage[marketId] = toInt()
                    }
                    it.priceTick?.apply {
                        PriceDecimalsUtil.mapPriceTick[marketId] = this
                    }
                }
            } catch (e: Exception) {
            }
        }

        // Only price decimals and contract values are written to Preferences; the leverage and
        // tick maps stay in memory.
        val gson = Gson()
        Preferences.mapPriceDecimals = gson.toJson(PriceDecimalsUtil.mapPriceDecimals)
        Preferences.contractValueMap = gson.toJson(PriceDecimalsUtil.contractValueMap)
    }


    /**
     * Leaves a single placeholder list, so tradesCall then receives "--" values.
     */
    fun clearClqTrades() {
        clqTrades.clear()
        val clqMarkets = ArrayList<TransformMarketBean>()
        clqMarkets.add(defaultClqBean)
        mSynchronized {
            clqTrades.add(clqMarkets)
            clqTradesUpdata.postValue(true)
        }
    }

    /**
     * Keeps every key and swaps in the placeholder, so marketCall still gets the same number of
     * entries.
     */
    fun clearMarketMap() {
        val clqMarkets = ArrayList<TransformMarketBean>()
        marketMap.forEach { (t, _) ->
            marketMap[t] = defaultClqBean
            clqMarkets.add(defaultClqBean)
        }
        mSynchronized {
            clqMarketUpdata.postValue(true)
        }
    }


    /**
     * Marks a bean as selected when its instrumentId equals GlobalValue.selectMarketId at the
     * moment of conversion.
     */
    fun setData(marketsList: List<MarketProto.Market>): ArrayList<TransformMarketBean> {
        return ArrayList<TransformMarketBean>().apply {
            marketsList.forEach {
                add(TransformMarketBean().apply {

                    setData(it.instrumentId, it.instrumentName, it.valuationPrice, it.close,
                        it.volume, it.rate, it.instrumentId == GlobalValue.selectMarketId,
                        it.open, it.high, it.low, it.rateValue, it.priceDecimals, it.amountDecimals,
                        it.firePrice, it.indexPrice, it.rmbValue, it.ubtcValue, it.sort.toString(),
                        it.openInterest, it.turnover, it.lastFundsRate, it.currFundsRate, it.upperLimitPrice,
                        it.lowerLimitPrice, it.volumeMultiple, it.maxLeverage, it.defaultLeverage,
                        it.colorShow, it.priceTick)
                })
            }
        }
    }

    /**
     * Produces exactly the same mapping as setData.
     */
    fun setHttpData(marketsList: List<MarketProto.Market>): ArrayList<TransformMarketBean> {
        return ArrayList<TransformMarketBean>().apply {
            marketsList.forEach {
                add(TransformMarketBean().apply {
                    setData(it.instrumentId, it.instrumentName, it.valuationPrice, it.close,
                        it.volume, it.rate, it.instrumentId == GlobalValue.selectMarketId,
                        it.open, it.high, it.low, it.rateValue, it.priceDecimals, it.amountDecimals,
                        it.firePrice, it.indexPrice, it.rmbValue, it.ubtcValue, it.sort.toString(),
                        it.openInterest, it.turnover, it.lastFundsRate, it.currFundsRate, it.upperLimitPrice,
                        it.lowerLimitPrice, it.volumeMultiple, it.maxLeverage, it.defaultLeverage,
                        it.colorShow, it.priceTick)
                })
            }
        }
    }


    private fun getDefaultTransformMarketBean(): TransformMarketBean {
        return TransformMarketBean().apply {
            setData("--", "--", "--", "--",
                "--", "--", false, "--",
                "--", "--", "--", "--",
                "--", "--", "--", "--",
                "--", "--", "--", "--", "--", "--", "--",
                "--", "--", "--", "--", "--", "--")
        }
    }

    /**
     * Locks on the runtime class object, so every instance of that class shares one lock.
     */
    internal fun mSynchronized(foo: () -> Unit) {
        synchronized(this::class.java) {
            foo.invoke()
        }
    }


    // 外部更新数据接口
    internal val clqMarketUpdata: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }
    /**
     * Starts as false, and both observers ignore false values.
     */
    internal val clqTradesUpdata: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }


    var owner: LifecycleOwner? = null
    var marketCall: ((ArrayList<TransformMarketBean>) -> Unit)? = null
    var tradesCall: ((List<TransformMarketBean>) -> Unit)? = null

    private var tradesObserve: Observer<Boolean>? = null
    private var marketObserve: Observer<Boolean>? = null


    /**
     * A second call overwrites owner and both callbacks. Observers added for an earlier owner are
     * not removed here.
     */
    fun observe(owner: LifecycleOwner,
                marketCall: ((ArrayList<TransformMarketBean>) -> Unit),
                tradesCall: ((List<TransformMarketBean>) -> Unit)? = null) {

        this.owner = owner
        this.marketCall = marketCall
        this.tradesCall = tradesCall

        // Copies marketMap into a new list under the lock, so the callback gets a snapshot rather
        // than the live map.
        marketObserve = Observer {
            if (it) {
                mSynchronized {
                    try {
                        val clqMarkets = ArrayList<TransformMarketBean>()
                        marketMap.forEach { (_, value) -> clqMarkets.add(value) }

                        this.marketCall?.invoke(clqMarkets)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        marketObserve?.apply { clqMarketUpdata.observe(owner, this) }

        if (tradesCall != null) {
            // Reads clqTrades without the lock and passes the stored list itself.
            tradesObserve = Observer {
                try {
                    if (it && clqTrades.size > 0) this.tradesCall?.invoke(clqTrades[0])
                } catch (e: Exception) {
                }

            }
            tradesObserve?.apply { clqTradesUpdata.observe(owner, this) }
        }
    }

    /**
     * Does nothing if observe was never called. It drops the owner and callback references so this
     * object no longer holds them.
     */
    fun unObserve() {

        owner?.apply {
            clqMarketUpdata.removeObservers(this)
            clqTradesUpdata.removeObservers(this)


            owner = null
            tradesCall = null
            marketCall = null
            tradesObserve = null
            marketObserve = null

        }
    }

}
