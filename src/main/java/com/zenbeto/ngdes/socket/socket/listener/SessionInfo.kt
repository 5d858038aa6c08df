/*
 * Receives session notification pushes, records whether the event was a token expiry, and signals
 * a LiveData. The signal makes an observer bound to the caller's lifecycle owner invoke the
 * registered callback with that flag. postValue hands delivery to the main thread, and the
 * callback runs only while the inherited isReceive flag is on. unObserve turns delivery off and
 * drops the observer, owner and callback.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.ourbit.market.v3.proto.MarketProto

class SessionInfo : SocketInfo() {
    private val sessionUpdata by lazy { MutableLiveData(false) }
    private var sessionObserve: Observer<Boolean>? = null
    var owner: LifecycleOwner? = null
    var call: ((Boolean) -> Unit)? = null
    @Volatile
    private var tokenIsNull = false
    @Volatile
    private var tokenDelivered = true

    override fun subscribePush(msg: Any) {
        setData(msg as MarketProto.SessionNotifyResp)
    }

    private fun setData(data: MarketProto.SessionNotifyResp) {
        // The flag is kept until the callback has seen it; after that, the next push starts it anew.
        tokenIsNull = (!tokenDelivered && tokenIsNull) || data.event == "tokenExpire"
        // Marking the flag undelivered lets a later push keep a pending true; for example,
        // tokenExpire followed by another event before the observer runs still reports true.
        tokenDelivered = false
        // postValue may merge several posts made before the main thread runs, so one callback can
        // stand for multiple pushes.
        sessionUpdata.postValue(true)
    }

    fun observe(owner: LifecycleOwner, call: (Boolean) -> Unit) {
        isReceive = true
        this.owner = owner
        this.call = call
        sessionObserve = object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                if (b == true) {
                    if (this@SessionInfo.isReceive) {
                        // Setting this before invoking the callback lets the next push recompute
                        // the flag from its own event alone.
                        tokenDelivered = true
                        this@SessionInfo.call?.invoke(tokenIsNull)
                    }
                }
            }
        }
        sessionObserve?.also { sessionUpdata.observe(owner, it) }
    }

    fun unObserve() {
        isReceive = false
        // With no owner set, only isReceive is cleared.
        owner?.also {
            sessionUpdata.removeObservers(it)
            sessionObserve = null
            owner = null
            call = null
        }
    }
}
