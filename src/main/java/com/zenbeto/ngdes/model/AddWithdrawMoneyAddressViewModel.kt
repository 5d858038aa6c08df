/*
 * Checks a withdrawal address with the server and then saves it as a withdrawal address, passing
 * the results to observers through two LiveData flags. checkOutCoinsAddr shows a loading state,
 * sends the address, coin and chain, and posts the outcome to addressIllegalCheck. addAddress also
 * sends the trade password, remark and auth flag, and posts success to addAddressUpadata. Error
 * text and server messages appear as toasts.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.bean.AssetResultOfWithdrawBean
import com.zenbeto.ngdes.bean.IsAuth
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class AddWithdrawMoneyAddressViewModel : BaseViewModel() {
    val erc20 = "ERC20"
    val omni = "Omni"
    val trc20 = "TRC20"
    /**
     * Defaults to ERC20, but both request methods take the chain as their own parameter instead of
     * reading this field.
     */
    var chainType = erc20
    /**
     * Starts false and becomes true only when an add request returns code "0".
     */
    val addAddressUpadata by lazy { MutableLiveData(false) }
    val addressIllegalCheck by lazy { MutableLiveData(false) }
    var accountInfo: AccountInfoBean? = null

    fun checkOutCoinsAddr(coinAddr: String, coinType: String, chainType: String) {
        startLoading()
        dispatchHttpResponse(HttpService.mHttpApi.checkOutCoinsAddr(mapOf("coinAddr" to coinAddr,
                 "coinType" to coinType,"chainType" to chainType),Header.tokenHeader),
                 errorBlock = { s: String ->
                     stopLoading()
                     addressIllegalCheck.postValue(false)
                     ToastUtil.showMessage(s)
                 }, block = { t: DetailDataResult<AssetResultOfWithdrawBean>? ->
                    stopLoading()
                    if (t?.data?.hasTx() == true) {
                        // The flag becomes true only when the response data reports hasTx(), so a
                        // null response or null data counts as false.
                        addressIllegalCheck.postValue(true)
                    } else {
                        addressIllegalCheck.postValue(false)
                        // The server message is shown only on this branch.
                        t?.message?.let { ToastUtil.showMessage(it) }
                    }
                 })
    }

    fun addAddress(
        coinAddr: String,
        coinType: String,
        isAuth: IsAuth,
        remark: String,
        tradePass: String,
        chainType: String
    ) {
        // The result callback posts false and then posts true only for code "0", so a null
        // response or any other code leaves the flag false.
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                    HttpService.mHttpApi.addWithdrawAddress(mapOf("coinAddr" to coinAddr,
                        "tradePass" to tradePass, "coinType" to coinType,
                        // the server expects "0" for authenticated and "1" otherwise
                        "isAuth" to when (isAuth) {
                            IsAuth.YES -> "0"
                            IsAuth.NO -> "1"
                        }, "remark" to remark,"chainType" to chainType), Header.tokenHeader),
                    errorBlock = {
                        addAddressUpadata.postValue(false)
                        ToastUtil.showMessage(it)
                    }, block = {
                addAddressUpadata.postValue(false)
                if (it?.code== "0") addAddressUpadata.postValue(true)
                it?.message?.let { ToastUtil.showMessage(it) }
            })
        }
    }
}
