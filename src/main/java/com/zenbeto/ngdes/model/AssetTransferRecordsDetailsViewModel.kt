/*
 * Fetches withdrawal, balance-flow and transfer record details by business id, and cancels
 * withdrawals and transfers. Each call runs in a coroutine from launchWithCoroutinesStart, which
 * hands an HttpService request to dispatchHttpResponse with two callbacks. The detail fetches
 * store the response data in a public field and then post true on a matching LiveData flag, so an
 * observer reacting to the flag finds the field already set. Cancellation results reach the UI
 * through cancelRefreshData or cancelTransferRefreshData and through toasts or setMessage. Every
 * callback calls stopLoading, except the second callback of the detail and transfer-cancel calls
 * when it receives null.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AssetCoinOpOutBean
import com.zenbeto.ngdes.bean.AssetFlowDetailBean
import com.zenbeto.ngdes.bean.AssetTransferDetailBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class AssetTransferRecordsDetailsViewModel : BaseViewModel() {

    /**
     * Holds the withdrawal detail from getOutCoinRecordsDetail. It stays null until a response
     * with non-null data arrives, and it keeps its previous value when a later response carries no
     * data.
     */
    var dataSource: AssetCoinOpOutBean? = null
    var dataTransferSource: AssetTransferDetailBean? = null
    var dataFlowSource: AssetFlowDetailBean? = null

    /**
     * cancelOutCoins posts true here in two cases: when the result is "success" and when the
     * response is not a success. Nothing in this class resets it to false.
     */
    val cancelRefreshData = MutableLiveData<Boolean>(false)
    /**
     * needRefreshData, needRefreshFlowData and needRefreshTransferData start false and are only
     * ever posted true, once per response that carries data.
     */
    val needRefreshData = MutableLiveData<Boolean>(false)
    val needRefreshFlowData = MutableLiveData<Boolean>(false)
    val needRefreshTransferData = MutableLiveData<Boolean>(false)
    /**
     * Posted true after any non-null response from either transfer cancel call, whether or not it
     * succeeded.
     */
    val cancelTransferRefreshData = MutableLiveData<Boolean>(false)

    /**
     * 根据Id获取提币详情
     */
    fun getOutCoinRecordsDetail(businessId: String) = launchWithCoroutinesStart {
        dispatchHttpResponse(
            HttpService.mHttpApi.getOutCoinRecordsDetail(mapOf("businessId" to businessId)),
            {
                ToastUtil.showMessage(it)
                stopLoading()
            },
            {
                // A null response skips both the field update and stopLoading.
                if (it != null) {
                    try {
                        if (it.data != null) {
                            dataSource = it.data
                            // postValue delivers later on the main thread, so the field is
                            // assigned first and is already visible when observers react.
                            needRefreshData.postValue(true)
                        }
                    } catch (e: Exception) {
                    }
                    stopLoading()
                }
            }
        )
    }

    /**
     * 根据Id获取账变详情
     */
    fun getFlowRecordDetail(businessId: String) = launchWithCoroutinesStart {
        dispatchHttpResponse(
            HttpService.mHttpApi.getFlowRecordDetailt(mapOf("businessId" to businessId)),
            {
                stopLoading()
                ToastUtil.showMessage(it)
            },
            {
                if (it != null) {
                    try {
                        if (it.data != null) {
                            dataFlowSource = it.data
                            needRefreshFlowData.postValue(true)
                        }
                    } catch (e: Exception) {
                    }
                    stopLoading()
                }
            }
        )
    }

    /**
     * 根据Id获取划转详情
     */
    fun getTransferRecordDetail(businessId: String) = launchWithCoroutinesStart {
        dispatchHttpResponse(
            HttpService.mHttpApi.getTransferRecordsDetail(mapOf("businessId" to businessId)),
            {
                ToastUtil.showMessage(it)
                stopLoading()
            },
            {
                if (it != null) {
                    try {
                        if (it.data != null) {
                            dataTransferSource = it.data
                            needRefreshTransferData.postValue(true)
                        }
                    } catch (e: Exception) {
                    }
                    stopLoading()
                }
            }
        )
    }

    /**
     * 撤销提币申请
     */
    fun cancelOutCoins(businessNo: String) = launchWithCoroutinesStart {
        dispatchHttpResponse(
            HttpService.mHttpApi.cancelOutCoins(mapOf("businessNo" to businessNo), Header.tokenHeader),
            {
                stopLoading()
                setMessage(it)
            },
            {
                stopLoading()
                // stopLoading runs before this check, so a null response still ends loading before
                // the exception is thrown.
                if (it == null) throw NullPointerException()

                if (it.success()) {
                    try {
                        // A success response whose data result is not "success" shows that result
                        // text as a toast. If the data or the result is null, nothing is shown.
                        if (it.data?.result == "success") {
                            cancelRefreshData.postValue(true)
                        } else {
                            it.data?.result?.let { it1 ->
                                ToastUtil.showMessage(it1)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                } else {
                    // A failed response still posts the refresh flag, then reports its message
                    // through setMessage instead of a toast.
                    cancelRefreshData.postValue(true)
                    setMessage(it.message)
                }
            }
        )
    }

    /**
     * 撤销系统内划转申请
     */
    fun cancelTransferInternal(businessId: String) = launchWithCoroutinesStart {
        dispatchHttpResponse(
            HttpService.mHttpApi.cancelTransferInternal(mapOf("businessId" to businessId)),
            {
                ToastUtil.showMessage(it)
                stopLoading()
            },
            {
                if (it != null) {
                    stopLoading()
                    try {
                        if (it.success()) {
                            // The success toast uses a string resource, while a failure shows the
                            // server message only if one is present.
                            ToastUtil.showMessage(R.string.label_cancel_success)
                        } else {
                            it.message?.let { it1 ->
                                ToastUtil.showMessage(it1)
                            }
                        }
                        // Posted after either branch, so observers refresh whether the cancel
                        // succeeded or failed.
                        cancelTransferRefreshData.postValue(true)
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        )
    }

    /**
     * 撤销钱包划转申请
     */
    fun cancelTransferWallet(businessId: String) = launchWithCoroutinesStart {
        dispatchHttpResponse(
            HttpService.mHttpApi.cancelTransferWallet(mapOf("businessId" to businessId)),
            {
                ToastUtil.showMessage(it)
                stopLoading()
            },
            {
                if (it != null) {
                    stopLoading()
                    // Follows the same flow as cancelTransferInternal but without the try block,
                    // so an exception thrown by success() or the toast is not caught in this
                    // handler.
                    if (it.success()) {
                        ToastUtil.showMessage(R.string.label_cancel_success)
                    } else {
                        it.message?.let { it1 ->
                            ToastUtil.showMessage(it1)
                        }
                    }
                    cancelTransferRefreshData.postValue(true)
                }
            }
        )
    }
}
