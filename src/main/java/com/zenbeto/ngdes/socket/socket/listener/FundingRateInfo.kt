/*
 * Buffers funding-rate pushes and delivers the newest one to a single callback through LiveData,
 * so the callback runs on the main thread and follows a lifecycle owner. subscribePush stores each
 * message and posts true, and the observer drains the buffer, keeps only its last entry and
 * invokes call while isReceive is set.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.ourbit.market.v3.proto.MarketProto
import java.util.Vector

class FundingRateInfo : SocketInfo() {
    public var call: ((MarketProto.FundingRateResp) -> Unit)? = null

    private var fundingRateObserve: Observer<Boolean>? = null
    var owner: LifecycleOwner? = null
    private var fundingRate = Vector<MarketProto.FundingRateResp>()
    private val fundingRateUpdata by lazy {
        MutableLiveData(false)
    }

    override fun subscribePush(msg: Any) {
        val message = msg as MarketProto.FundingRateResp

        setData(message)

    }

    private fun setData(data: MarketProto.FundingRateResp) {
        // Several pushes that arrive before the observer runs pile up here; all but the newest are
        // discarded on delivery.
        fundingRate.add(data)
        fundingRateUpdata.postValue( true)
    }

    fun observe(owner: LifecycleOwner, call:(MarketProto.FundingRateResp)-> Unit){
        isReceive = true
        this.owner = owner
        this.call = call
        fundingRateObserve = object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                if((value && isReceive)){
                    var f: MarketProto.FundingRateResp? = null
                    try {
                        f = synchronized(fundingRate) {
                            // On an empty buffer the index is -1 and this throws, so f stays null
                            // and no callback runs.
                            val last = fundingRate[fundingRate.size - 1]
                            fundingRate.clear()
                            last
                        }

                    } catch (e: Exception) {
                    }
                    f?.let { this@FundingRateInfo.call?.invoke(it) }
                }

            }
        }
        fundingRateObserve?.let {tik->
            fundingRateUpdata.observe(owner, tik)
        }
    }

    fun unObserve(){
        isReceive = false
        // Observers are removed only if observe set an owner, but isReceive is cleared either way,
        // which also blocks any pending delivery.
        owner?.let { tik ->
            fundingRateUpdata.removeObservers(tik)
            fundingRateObserve = null
            owner = null
            call = null
        }
    }

}
