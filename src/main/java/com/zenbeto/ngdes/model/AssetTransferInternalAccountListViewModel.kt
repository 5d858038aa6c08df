/*
 * Keeps the list of internal accounts for asset transfers and runs load, add and delete requests
 * through HttpService, each wrapped by launchWithCoroutinesStart and dispatchHttpResponse. All
 * three share dataSource and report to the UI through LiveData flags instead of returning results.
 * In each request the first callback stops loading and toasts its argument, and the trailing
 * callback handles the response.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.InternalAccountBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class AssetTransferInternalAccountListViewModel : BaseViewModel() {
    /**
     * Shared list read by observers of needRefreshData; a load replaces its contents instead of
     * merging into them.
     */
    val dataSource = arrayListOf<InternalAccountBean>()
    val needRefreshData = MutableLiveData(false)
    val delSuccessData = MutableLiveData(false)
    /**
     * Posted true after a successful add; the add itself leaves dataSource empty.
     */
    val addSuccessRefreshData = MutableLiveData(false)
    /**
     * 获取资产划转内部账户列表
     */
    fun getTransferInternalAccountList() {
        launchWithCoroutinesStart({
            dispatchHttpResponse(HttpService.mHttpApi.getTransferInternalAccountList(), {
                stopLoading()
                ToastUtil.showMessage(it)
            }) {
                stopLoading()
                try {
                    if (it != null) {
                        dataSource.clear()
                        dataSource.addAll(it.data)
                        needRefreshData.postValue(true)
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    fun addTransferInternalAccount(account: String, accountMark: String, tradePass: String) {
        // The list is emptied and needRefreshData is set through value before the request, so this
        // must run on the main thread; the list stays empty until a later load fills it again.
        dataSource.clear()
        needRefreshData.value = true
        launchWithCoroutinesStart({
            dispatchHttpResponse(
                HttpService.mHttpApi.addTransferInternalAccountNew(
                    mapOf(
                        "account" to account,
                        "accountMark" to accountMark,
                        "tradePass" to tradePass
                    )
                ), {
                    stopLoading()
                    ToastUtil.showMessage(it)
                }) {
                stopLoading()
                if (it != null) {
                    // When the server message is non-null it is toasted, whether or not the add
                    // succeeded.
                    if (it.success()) {
                        addSuccessRefreshData.postValue(true)
                    }
                    it.message?.let { it1 -> ToastUtil.showMessage(it1) }
                }
            }
        })
    }

    fun delTransferInternalAccount(accountId: String, position: Int, tradePass: String) {
        launchWithCoroutinesStart({
            dispatchHttpResponse(
                HttpService.mHttpApi.delTransferInternalAccount(
                    mapOf(
                        "id" to accountId,
                        "tradePass" to tradePass,
                    )
                ), {
                    stopLoading()
                    ToastUtil.showMessage(it)
                }) {
                stopLoading()
                if (it != null) {
                    if (it.success()) {
                        // position must still be the index of accountId in dataSource when the
                        // reply arrives; only the local list shrinks, and no reload follows.
                        dataSource.removeAt(position)
                        needRefreshData.postValue(true)
                    }
                    it.message?.let { it1 -> ToastUtil.showMessage(it1) }
                }
            }
        })
    }
}
