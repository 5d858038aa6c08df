/*
 * Error handler for the revoke request: it logs the view model tag, closes the progress dialog by
 * posting false, then toasts the message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

internal class StopProfitAndStopLossRevokeFailure(private val request: StopProfitAndStopLossRevokeRequest) :
    (String) -> Unit {
    override fun invoke(message: String) {
        Timber.d("${request.viewModel.tag}   stopProfitAndStopLossRevokeOrder")
        request.viewModel.newDialogProgressUpdate.postValue(false)
        ToastUtil.showMessage(message)
    }
}
