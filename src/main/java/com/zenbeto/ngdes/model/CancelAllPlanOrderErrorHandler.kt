/*
 * Error callback for a cancel-all-plan-orders request: it logs the view model tag, toasts the
 * error, then posts false to showOrDismisProgressUpdate.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

internal class CancelAllPlanOrderErrorHandler(
    private val viewModel: NewPerpetualTradeViewModel
) : (String) -> Unit {

    override fun invoke(error: String) {
        logCancelAllPlanOrderError()
        showCancelAllPlanOrderErrorToast(error)
        // This clears the same progress flag that the cancel-all-orders handlers clear, so a
        // failure of either request hides it.
        updateShowOrDismisProgressState(false)
    }

    private fun logCancelAllPlanOrderError() {
        Timber.d("${viewModel.tag}   cancelAllPlanOrder")
    }

    private fun showCancelAllPlanOrderErrorToast(message: String) {
        ToastUtil.showMessage(message)
    }

    private fun updateShowOrDismisProgressState(show: Boolean) {
        viewModel.showOrDismisProgressUpdate.postValue(show)
    }
}
