/*
 * Holds the latest full set of stop orders from market pushes and forwards a copy of it to a
 * registered callback. Each push that carries a list replaces the contents of sorList and posts a
 * LiveData signal. The observer runs on the owner's lifecycle and copies the Vector into a new
 * ArrayList. It calls the callback only while isReceive is on and GlobalValue reports a login.
 * unObserve turns delivery off and clears the registration.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.ourbit.market.v3.proto.MarketProto
import java.util.ArrayList
import java.util.Vector

class StopOrderInfo : SocketInfo() {

    /**
     * Public and shared between the push path and the observer; Vector keeps single add and clear
     * calls synchronized.
     */
    val sorList by lazy { Vector<MarketProto.StopOrder>() }
    private val sorListFullUpdata by lazy { MutableLiveData(false) }
    private var sorListFullObserve: Observer<Boolean>? = null
    var owner: LifecycleOwner? = null
    var sorListFullCall: ((ArrayList<MarketProto.StopOrder>) -> Unit)? = null

    override fun subscribePush(msg: Any) {
        setData(msg as MarketProto.StopOrderMarketNotifyResp)
    }

    private fun setData(sor: MarketProto.StopOrderMarketNotifyResp) {
        if (null != sor.stopOrdersList) {
            // Clear then addAll makes each push a full snapshot rather than a delta; an empty list
            // empties sorList.
            sorList.clear()
            sorList.addAll(sor.stopOrdersList)
            sorListFullUpdata.postValue(true)
        }
    }

    fun observe(owner: LifecycleOwner, sorListFullCall: (ArrayList<MarketProto.StopOrder>) -> Unit) {
        isReceive = true
        this.owner = owner
        this.sorListFullCall = sorListFullCall
        sorListFullObserve = object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                // When logged out, pushes still update sorList but no callback runs.
                if (b == true && GlobalValue.isLogin()) {
                    if (this@StopOrderInfo.isReceive)
                        // The copy keeps the callback's list unchanged by later pushes that clear
                        // and refill sorList.
                        ArrayList<MarketProto.StopOrder>().run {
                            addAll(sorList)
                            this@StopOrderInfo.sorListFullCall?.invoke(this)
                        }
                }
            }
        }
        sorListFullObserve?.also { sorListFullUpdata.observe(owner, it) }
    }

    fun unObserve() {
        isReceive = false
        owner?.also {
            sorListFullUpdata.removeObservers(it)
            sorListFullObserve = null
            sorListFullCall = null
            owner = null
        }
    }
}
