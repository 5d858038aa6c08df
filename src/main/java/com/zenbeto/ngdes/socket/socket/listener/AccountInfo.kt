/*
 * Holds the latest account push and hands it to one lifecycle-bound callback. subscribePush casts
 * the message to MarketProto.AccountResp, copies its fields into the public properties and posts
 * true to a private LiveData flag. The observer built in observe then reads those properties and
 * invokes call while isReceive is true. unObserve stops delivery and drops the owner, callback and
 * observer.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.ourbit.market.v3.proto.MarketProto

class AccountInfo : SocketInfo() {
    var owner: LifecycleOwner? = null
    private var accountObserve: Observer<Boolean>? = null
    /**
     * Starts at false, so the value delivered when the observer is registered is ignored; only
     * posts of true trigger the callback.
     */
    private val accountUpdata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    var type: String? = null
    var cnyValue: String? = null
    var usdtValue: String? = null
    var otc: MarketProto.Otc? = null
    var wallet: MarketProto.Wallet? = null
    var perpetual: MarketProto.Perpetual? = null

    var call: ((String?, String?, String?, MarketProto.Otc?, MarketProto.Wallet?, MarketProto.Perpetual?) -> Unit)? =
        null

    override fun subscribePush(msg: Any) {
        // A message of any other type throws ClassCastException here.
        msg as MarketProto.AccountResp
        add(
            msg.type,
            msg.cnyValue,
            msg.usdtValue,
            msg.otc,
            msg.wallet,
            msg.perpetual,
        )
    }

    private fun add(
        type: String,
        cnyValue: String,
        usdtValue: String,
        otc: MarketProto.Otc?,
        wallet: MarketProto.Wallet?,
        perpetual: MarketProto.Perpetual?,
    ) {
        this.otc = otc
        this.wallet = wallet
        this.perpetual = perpetual
        this.cnyValue = cnyValue
        this.usdtValue = usdtValue
        this.type = type
        // The fields are stored before posting, because the observer reads the properties at
        // dispatch; if several pushes land before dispatch, postValue yields one notification that
        // sees the last stored values.
        accountUpdata.postValue(true)
    }

    fun observe(
        owner: LifecycleOwner,
        call: (String?, String?, String?, MarketProto.Otc?, MarketProto.Wallet?, MarketProto.Perpetual?) -> Unit,
    ) {
        isReceive = true
        this.owner = owner
        this.call = call
        this.accountObserve = object : Observer<Boolean> {
            override fun onChanged(data: Boolean?) {
                if (data!!) {
                    // Checked again because unObserve can clear isReceive while a posted value is
                    // still pending.
                    if (isReceive) {
                        this@AccountInfo.call?.invoke(
                            this@AccountInfo.type,
                            this@AccountInfo.cnyValue,
                            this@AccountInfo.usdtValue,
                            this@AccountInfo.otc,
                            this@AccountInfo.wallet,
                            this@AccountInfo.perpetual
                        )
                    }
                }
            }
        }
        this.accountObserve?.let {
            // Bound to the owner's lifecycle, so onChanged runs only while the owner is at least
            // started, and the observer is removed once it is destroyed.
            accountUpdata.observe(owner, it)
        }
    }

    fun unObserve() {
        isReceive = false
        // Without a prior observe only isReceive is cleared; removeObservers drops every observer
        // on this flag tied to that owner.
        owner?.let {
            accountUpdata.removeObservers(it)
            owner = null
            call = null
            accountObserve = null
        }
    }
}
