/*
 * Error callback for the apply-stop-order request's dispatchHttpResponse: it logs the view model
 * tag, toasts the error text, then posts false to newDialogProgressUpdate so the dialog's progress
 * is hidden.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

internal class ApplyStopOrderErrorHandler(
    private val viewModel: NewPerpetualTradeViewModel
) : (String) -> Unit {

    override fun invoke(error: String) {
        logApplyStopOrderError()
        showApplyStopOrderErrorToast(error)
        setApplyStopOrderProgressState(false)
    }

    private fun logApplyStopOrderError() {
        Timber.d("${viewModel.tag}   applyStopOrder")
    }

    private fun showApplyStopOrderErrorToast(message: String) {
        ToastUtil.showMessage(message)
    }

    private fun setApplyStopOrderProgressState(show: Boolean) {
        // postValue lets this run off the main thread; observers get the value on a later
        // main-thread pass.
        viewModel.newDialogProgressUpdate.postValue(show)
    }
}
