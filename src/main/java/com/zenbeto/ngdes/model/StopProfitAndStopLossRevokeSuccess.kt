/*
 * Handles the revoke reply. It clears the progress dialog first, then passes the result to
 * NetUtil.checkSuccess with two handlers. The local handler toasts and posts true to
 * stopOrderRevokedUpdate and listUpdate; StopProfitAndStopLossRevokeErrorToast is the error
 * handler.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

internal class StopProfitAndStopLossRevokeSuccess(private val request: StopProfitAndStopLossRevokeRequest) :
    suspend (DetailDataResult<Any>?) -> Unit {
    override suspend fun invoke(result: DetailDataResult<Any>?) {
        request.viewModel.newDialogProgressUpdate.postValue(false)
        fun onResultCallback(result: DetailDataResult<Any>?, msg: String) {
            ToastUtil.showMessage(msg)
            request.viewModel.stopOrderRevokedUpdate.postValue(true)
            request.viewModel.listUpdate.postValue(true)
        }
        NetUtil.checkSuccess(result, ::onResultCallback, StopProfitAndStopLossRevokeErrorToast)
    }
}
