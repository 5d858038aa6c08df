/*
 * Keeps a live list of open orders built from socket pushes and from full reloads, leaving out any
 * order whose status is "0" or "5", and tells a lifecycle-bound callback when the list changes.
 * Both subscribePush and resetData feed setData. setData holds a lock on this instance and either
 * builds the list from scratch when it is empty or merges each order by orderId, using maps to
 * find its position. After every pass it posts true to a LiveData. observe must be called to
 * register the callback, and unObserve drops it.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.bean.TransformCurrentOrderBean
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.ourbit.market.v3.proto.MarketProto
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap

class CurrentOrderInfo : SocketInfo(){

    val currentOrderList by lazy {
        Vector<TransformCurrentOrderBean>()
    }
    /**
     * Maps each orderId to its current index in currentOrderList, so it has to stay in step with
     * the list after every add or remove.
     */
    private val maps by lazy {
        ConcurrentHashMap<String?,Int?>()
    }
    var owner: LifecycleOwner?=null
    private val currentOrderUpdata by lazy {
        MutableLiveData<Boolean>(false)
    }
    private var currentOrderObserve: Observer<Boolean>?=null
    override fun subscribePush(msg: Any) {
        (msg as MarketProto.OrderResp).let {
            setData(it.ordersList)
        }
    }

    private fun setData(data:List<MarketProto.RealOrder>){
        mSynchronized {
            // An empty list means a first load or a resetData call, so each kept order is appended
            // and indexed in arrival order. For example, statuses "1", "0", "2" give index 0 to
            // the first order and index 1 to the third.
            if (currentOrderList.size==0){
                maps.clear()
                currentOrderList.clear()
                // position in currentOrderList, counts only the orders that are kept
                var index = 0
                data.forEach {
                    getData(it).let {bean->
                        if (bean.orderStatus!="0"&&bean.orderStatus!="5"){
                            maps[bean.orderId] =index
                            currentOrderList.add(bean)
                            index++
                        }
                    }
                }
            }else{
                data.forEach {
                    getData(it).let { bean ->
                        if (bean.orderStatus!="0"&&bean.orderStatus!="5"){
                            // An unknown id is appended at the end, while a known id is replaced
                            // in place and keeps its position.
                            val index = maps[bean.orderId]
                            if (index==null){
                                currentOrderList.add(bean)
                                maps[bean.orderId] =currentOrderList.size-1
                            }else{
                                try {
                                    currentOrderList[index] = bean
                                }catch (e:Exception){
                                }
                            }
                        }else{
                            val index = maps[bean.orderId]
                            if (index!=null){
                                // Removing an element shifts every later one down by one, so the
                                // whole map is rebuilt from the list afterwards.
                                currentOrderList.removeAt(index!!)
                                maps.clear()
                                //reset index
                                currentOrderList.forEachIndexed { index, transformCurrentOrderBean ->
                                    maps[transformCurrentOrderBean.orderId] =index
                                }
                            }
                        }
                    }
                }
            }
            // postValue hands the value to the main thread, and several posts made before delivery
            // can collapse into a single callback.
            currentOrderUpdata.postValue(true)
        }
    }
    private fun mSynchronized(foo:()->Unit){
        // Kotlin's synchronized is reentrant, so resetData can call setData while already holding
        // this lock without deadlocking.
        synchronized(this){
            foo.invoke()
        }
    }

    private var netDataOngoing=false
    fun resetData(list:List<MarketProto.RealOrder>){
        netDataOngoing=true
        mSynchronized {
            // Clearing first makes setData take the rebuild branch, so the list is replaced rather
            // than merged.
            currentOrderList.clear()
            setData(list)
        }
        netDataOngoing=false
    }

    private fun getData(it: MarketProto.RealOrder): TransformCurrentOrderBean =
        TransformCurrentOrderBean().also {bean->
            bean.setData(it.orderId
                ,it.instrumentId
                ,it.instrumentName
                ,it.orderVolume
                ,it.tradeVolume, it.orderType
                ,it.orderTypeName
                ,it.orderPriceType
                ,it.orderPriceTypeName
                ,it.combOffsetFlag
                ,it.combOffsetFlagName
                ,it.direction
                ,it.directionName, it.lever
                ,it.limitPrice
                ,it.orderStatus
                ,it.orderStatusName, it.orderSum
                ,it.createTime, it.fee
                ,it.turnover
                ,it.updateTime, it.stopProfitPrice
                ,it.stopLossPrice,it.triggerPrice,it.triggerDirection)
    }

    private var marketCall:(((Vector<TransformCurrentOrderBean>)->Unit)?)=null
    fun getMarketCall() = marketCall
    fun setMarketCall(marketCall:((Vector<TransformCurrentOrderBean>)->Unit)?){
        this.marketCall=marketCall
    }
    fun observe(owner:LifecycleOwner,marketCall:(Vector<TransformCurrentOrderBean>)->Unit){
        isReceive = true
        this.owner=owner
        this.marketCall=marketCall
        currentOrderObserve=Observer {
            // The callback gets currentOrderList itself, which the socket thread may still be
            // changing while the callback reads it.
            if (it&&GlobalValue.isLogin()&&isReceive){
               this.marketCall?.invoke(currentOrderList)
            }
        }
        if (currentOrderObserve!=null)
            currentOrderUpdata.observe(owner,currentOrderObserve!!)
    }
    fun unObserve(){
// Setting isReceive to false stops callbacks even when no owner was ever registered.
isReceive = false
        if (owner!=null){
            currentOrderUpdata.removeObservers(owner!!)
            currentOrderObserve=null
            marketCall=null
            owner=null
        }
    }
}
