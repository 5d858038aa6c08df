/*
 * Error callback for the cancel-all-orders request: it logs the view model tag, posts false to
 * showOrDismisProgressUpdate, then toasts the error.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

internal class CancelAllOrderErrorHandler(
    private val viewModel: NewPerpetualTradeViewModel
) : (String) -> Unit {

    override fun invoke(error: String) {
        logCancelAllOrderError()
        // Unlike the plan-order handler, this one hides progress before the toast rather than
        // after.
        dismisProgress()
        showCancelAllOrderErrorToast(error)
    }

    private fun logCancelAllOrderError() {
        Timber.d("${viewModel.tag}   cancelAllOrder")
    }

    private fun dismisProgress() {
        viewModel.showOrDismisProgressUpdate.postValue(false)
    }

    private fun showCancelAllOrderErrorToast(message: String) {
        ToastUtil.showMessage(message)
    }
}
