/*
 * Holds a withdrawal-address list and runs two token-authenticated requests through HttpService:
 * one fetches up to 100 addresses for a chain and coin type into addreses, the other deletes one
 * address, sending a trade password with it. Results reach the UI through two Boolean LiveData
 * flags, and observers should read addreses only after getOutCoinsAddrUpadata posts true. Failures
 * show a toast.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.apis.network.QueryParam
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AssetOutCoinAddressBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class WithdrawMoneyAddressSwitchViewModel : BaseViewModel() {
    //列表
    val addreses = ArrayList<AssetOutCoinAddressBean>()

    //提币地址列表
    val getOutCoinsAddrUpadata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //删除地址
    val deleteAddressUpadata: MutableLiveData<Boolean> by lazy { MutableLiveData(false) }

    //获取提币地址列表
    fun getOutCoinsAddr(chainType: String, coinType: String) {
        launchWithCoroutinesWithLoading {
            // Only page 1 with a page size of 100 is requested, so any addresses past the first
            // 100 are never loaded.
            val params = mapOf(
                Pair("coinAddr", ""),
                Pair("coinType", coinType),
                Pair("outCoinAddressId", "0"),
                Pair("chainType", chainType),
            )
            // The success callback posts false first. It then posts true only when code equals
            // NetUtil.SUCCESS and the list is non-null; otherwise it toasts the server message, or
            // the fallback string when there is none.
            dispatchHttpResponse(
                http = HttpService.mHttpApi.getOutCoinsAddr(
                    queryParams = QueryParam( data = params, pageNo = 1, pageSize = 100), headers = Header.getTokenHeader()
                ),
                errorBlock = {
                    getOutCoinsAddrUpadata.postValue(false)
                    ToastUtil.showMessage(it)
                },
                block = {
                    getOutCoinsAddrUpadata.postValue(false)
                    val list = it?.data?.list
                    if (it?.code.equals(NetUtil.SUCCESS) && list != null) {
                            // Clearing before adding replaces the list instead of appending, so
                            // repeated loads don't duplicate entries. The list is filled before
                            // true is posted.
                            addreses.clear()
                            addreses.addAll(list)
                            getOutCoinsAddrUpadata.postValue(true)
                        } else  it?.message?.let { it1 -> ToastUtil.showMessage(it1) }
                            ?: ToastUtil.showMessage(R.string.tips_fail_access)
                    }
            )
        }
    }

    fun deleteAddress(outCoinAddressId: String, tradePass: String) {
        launchWithCoroutinesStart {
            val params = mapOf(
                Pair("outCoinAddressId", outCoinAddressId),
                Pair("tradePass", tradePass),
            )
            // Both callbacks call stopLoading. deleteAddressUpadata gets true only when success()
            // is true, a non-success response posts nothing to it, and any server message is
            // toasted either way.
            dispatchHttpResponse(
                http = HttpService.mHttpApi.delWithdrawAddress(
                    params, headers = Header.getTokenHeader()
                ),
                errorBlock = {
                    stopLoading()
                    deleteAddressUpadata.postValue(false)
                    ToastUtil.showMessage(it)
                },
                block = {
                    stopLoading()
                    if (it?.success() == true) {
                        deleteAddressUpadata.postValue(true)
                    }
                    it?.message?.let { message -> ToastUtil.showMessage(message) }
                }
            )
        }
    }
}
