/*
 * Keeps the open positions in memory and tells a lifecycle-bound screen when they change. Socket
 * pushes reach subscribePush, which passes the position list and push type to setData: a "FULL"
 * push rebuilds the list, and an "INCREMENT" push adds, replaces or removes rows. maps indexes
 * positionList by instrumentId plus direction and is rebuilt after every insert or removal, so its
 * indexes match list positions. Changes are signalled through two LiveData flags that observe
 * wires to callbacks: one gets the whole list, the other the last replaced bean.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.ourbit.market.v3.proto.MarketProto
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap

class PositionInfo : SocketInfo() {
    /**
     * Key is instrumentId concatenated with direction, and the value is that row's index in
     * positionList.
     */
    val maps: ConcurrentHashMap<String, Int> by lazy { ConcurrentHashMap() }
    val positionList: Vector<TransformPositionBean> by lazy { Vector() }
    private val positionFullUpdata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    private val positionUpdata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    var owner: LifecycleOwner? = null

    var updataPositionBean: TransformPositionBean? = null
    override fun subscribePush(msg: Any) {

        // Pushes are ignored while a full reload from the network is being applied
        if (!netDataOngoing) {
            // A payload of any other type throws ClassCastException here.
            msg as MarketProto.PositionResp
            val data = msg.positionsList
            val type = msg.type

            setData(data, type)
        }


    }

    /**
     * The whole update runs under the lock on this, so pushes, resetData and clearData never
     * interleave list and index changes; types other than "FULL" and "INCREMENT" change nothing.
     */
    private fun setData(data: MutableList<MarketProto.Position>, type: String) {
        mSynchronized {
            when (type) {
                "INCREMENT" -> {
                    var updated = 0
                    data.forEach {
                        val bean = getData(it)
                        // A position of "0" means the row is closed; if its key is not indexed
                        // nothing is removed, but the full-list flag is still posted.
                        if (bean.position == "0") {
                            maps.get(bean.instrumentId + bean.direction)?.let {
                                // removeAt shifts later rows down, so maps is rebuilt at once, or
                                // a later lookup in the same batch would hit the wrong row.
                                positionList.removeAt(it)
                                resetMaps()
                            }

                            positionFullUpdata.postValue(true)
                        } else {
                            // floatingPL is reformatted to 4 decimals before the bean is stored.
                            bean.floatingPL =
                                formatDecimalNoComma(bean.floatingPL, 4)
                            when (val index = maps[bean.instrumentId + bean.direction]) {
                                null -> {
                                    //新增数据
                                    positionList.add(0, bean)
                                    resetMaps()
                                    positionFullUpdata.postValue(true)
                                }
                                else -> {
                                    positionList[index] = bean
                                    // postValue coalesces values posted before the main thread
                                    // runs, so a batch with several updated rows also posts the
                                    // full-list notification.
                                    updataPositionBean = bean
                                    positionUpdata.postValue(true)
                                    // In a batch, the first replaced row posts only the single-row
                                    // flag; the second also posts the full-list flag, so the
                                    // screen redraws all rows.
                                    if (++updated > 1) positionFullUpdata.postValue(true)
                                }
                            }
                        }

                    }


                }
                "FULL" -> {

                    maps.clear()
                    positionList.clear()
                    var index = 0

                    data.forEach {
                        val bean = getData(it)
                        bean.floatingPL =
                            formatDecimalNoComma(bean.floatingPL, 4)
                        // Closed rows are skipped and index only advances for kept rows, so
                        // positions "5", "0", "3" map to indexes 0 and 1.
                        if (bean.position != "0") {
                            maps.put(bean.instrumentId + bean.direction, index)
                            positionList.add(bean)
                            index++
                        }


                    }

                    positionFullUpdata.postValue(true)


                }
            }
        }


    }

    /**
     * Rebuilds the index from list order; if two rows share a key, the later index wins.
     */
    private fun resetMaps() {
        maps.clear()
        var index = 0
        positionList.forEach {
            maps.put(it.instrumentId + it.direction, index)
            index++
        }
    }

    private fun mSynchronized(foo: () -> Unit) {
        synchronized(this, foo)
    }

    var netDataOngoing = false
    /**
     * Setting netDataOngoing around the call makes subscribePush drop pushes while this reload is
     * applied.
     */
    fun resetData(data: MutableList<MarketProto.Position>) {
        netDataOngoing = true
        setData(data, "FULL")
        netDataOngoing = false
    }

    fun clearData() {
        mSynchronized {
            positionList.clear()
            maps.clear()
            positionFullUpdata.postValue(true)
        }
    }

    /**
     * Empty numeric strings become 0, while non-numeric text makes toInt or toFloat throw
     * NumberFormatException.
     */
    private fun getData(it: MarketProto.Position): TransformPositionBean {
        val bean = TransformPositionBean()
        bean.setData(
            it.floatingPL,
            it.floatingPLRate,
            it.position,
            it.instrumentId,
            it.instrumentName,
            it.clientId,
            it.openAvgPrice,
            it.direction,
            it.directionName,
            it.forceClosePrice,
            it.bankruptPrice,
            it.unit,
            it.useMargin,
            it.recommendUrl,
            it.recommendCode,
            it.stopProfitPrice,
            it.stopLossPrice,
            it.lever,
            it.firePrice,
            it.isCrossMargin,
            it.eveningUp,
            it.priceDecimals,
            "0",
            if (it.stopProfitOrderNum.isNullOrEmpty()) 0 else it.stopProfitOrderNum.toInt(),
            if (it.lossProfitOrderNum.isNullOrEmpty()) 0 else it.lossProfitOrderNum.toInt(),
            if (it.profitQueueFirstPrice.isNullOrEmpty()) 0f else it.profitQueueFirstPrice.toFloat(),
            if (it.profitQueueFirstVolume.isNullOrEmpty()) 0 else it.profitQueueFirstVolume.toInt(),
            if (it.lossQueueFirstPrice.isNullOrEmpty()) 0f else it.lossQueueFirstPrice.toFloat(),
            if (it.lossQueueFirstVolume.isNullOrEmpty()) 0 else it.lossQueueFirstVolume.toInt(),
            if (it.profitOrderUsedPosition.isNullOrEmpty()) 0 else it.profitOrderUsedPosition.toInt(),
            if (it.lossOrderUsedPosition.isNullOrEmpty()) 0 else it.lossOrderUsedPosition.toInt(),
            false

        )
        return bean
    }

    var marketFullCall: ((ArrayList<TransformPositionBean>) -> Unit)? = null
    var marketPositionCall: ((TransformPositionBean) -> Unit)? = null

    fun observe(
        owner: LifecycleOwner,
        marketFullCall: ((ArrayList<TransformPositionBean>) -> Unit),
        marketPositionCall: ((TransformPositionBean) -> Unit)
    ) {
        // isReceive gates both observers, so flags posted after unObserve reach no callback.
        isReceive = true
        this.owner = owner
        this.marketFullCall = marketFullCall
        this.marketPositionCall = marketPositionCall
        positionFullObserve = object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t && isReceive) {
                    // The same arrayList instance is refilled and handed over each time, and
                    // callbacks only run while GlobalValue.isLogin() is true.
                    arrayList.clear()
                    arrayList.addAll(positionList)
                    if (GlobalValue.isLogin()) this@PositionInfo.marketFullCall?.invoke(arrayList)
                }
            }
        }
        positionObserve = object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t && isReceive) {
                    // Only the last replaced bean is kept, so earlier replacements in a coalesced
                    // batch reach the screen only through the full-list callback.
                    val bean = updataPositionBean
                    if (bean != null && GlobalValue.isLogin()) {

                        this@PositionInfo.marketPositionCall?.invoke(bean)


                    }


                }
            }

        }
        // Both observers follow the owner's lifecycle, so they stop when it is destroyed even
        // without unObserve.
        positionFullObserve?.let { positionFullUpdata.observe(owner, it) }
        positionObserve?.let { positionUpdata.observe(owner, it) }
    }

    private var positionFullObserve: Observer<Boolean>? = null
    private var positionObserve: Observer<Boolean>? = null
    fun unObserve() {
        isReceive = false
        // If observe was never called, only isReceive is cleared.
        if (owner != null) {
            positionFullUpdata.removeObservers(owner!!)
            positionUpdata.removeObservers(owner!!)
            marketPositionCall = null
            marketFullCall = null
            positionObserve = null
            positionFullObserve = null
            owner = null
        }
    }

    /**
     * Shared buffer that receives a snapshot of positionList before each full-list callback.
     */
    val arrayList: ArrayList<TransformPositionBean> = ArrayList()
}
