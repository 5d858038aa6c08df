/*
 * Keeps the latest asset push in one TransformAssetBean and hands that bean to a lifecycle-bound
 * callback. subscribePush casts to MarketProto.AssetResp, setData passes its fields to
 * bean.setData and posts true to a LiveData flag. The observer from observe then passes bean to
 * call when isReceive is true and GlobalValue.isLogin() returns true.
 */
package com.zenbeto.ngdes.socket.socket.listener

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.bean.TransformAssetBean
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.ourbit.market.v3.proto.MarketProto

class AssetInfo : SocketInfo() {
    var owner: LifecycleOwner? = null
    /**
     * The same instance is passed on every callback.
     */
    val bean = TransformAssetBean()
    private var availableObserve: Observer<Boolean>? = null
    private val availableUpdata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    var call: ((TransformAssetBean) -> Unit)? = null


    override fun subscribePush(msg: Any) {
        setData(msg as MarketProto.AssetResp)
    }

    private fun setData(msg: MarketProto.AssetResp) {
        bean.setData(
                msg.instrumentId,
                msg.available,
                msg.balance,
                msg.clearCurrency,
                msg.frozenMargin,
                msg.isCrossMargin,
                msg.lever,
                msg.unrealBalance,
                msg.realBalance,
                msg.longLever,
                msg.shortLever,
                msg.margin
        )
        // Only a flag is posted, so several quick pushes can collapse into a single callback.
        availableUpdata.postValue(true)
    }

    fun observe(owner: LifecycleOwner, call: (TransformAssetBean) -> Unit) {
        isReceive = true
        this.owner = owner
        this.call = call
        availableObserve = object : Observer<Boolean> {
            override fun onChanged(bean: Boolean?) {
                // Skips the initial false value and any update while not logged in.
                if (bean!! && GlobalValue.isLogin()) {
                    if (isReceive) {
                        this@AssetInfo.call?.invoke(this@AssetInfo.bean)
                    }
                }
            }
        }
        availableObserve?.let {
            availableUpdata.observe(owner, it)
        }
    }

    fun unObserve() {
        isReceive = false
        owner?.let {
            // Removes every observer on this flag tied to that owner; without a prior observe only
            // isReceive is cleared.
            availableUpdata.removeObservers(it)
            availableObserve = null
            call = null
            owner = null
        }
    }

}
