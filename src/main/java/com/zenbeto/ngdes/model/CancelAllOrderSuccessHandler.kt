/*
 * Success callback for the cancel-all-orders call: it posts false to showOrDismisProgressUpdate,
 * then NetUtil.checkSuccess runs either the success lambda, which refreshes the list and toasts
 * the message, or CancelAllOrderFailureHandler.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

internal class CancelAllOrderSuccessHandler(
    private val viewModel: NewPerpetualTradeViewModel
) : suspend (DetailDataResult<String>?) -> Unit {

    override suspend fun invoke(result: DetailDataResult<String>?) {
        // This runs before the result check, so progress is dismissed whatever the outcome.
        dismisProgress()
        NetUtil.checkSuccess(
            result,
            { _, msg -> handleCancelAllOrderSuccess(msg) },
            CancelAllOrderFailureHandler
        )
    }

    private fun dismisProgress() {
        viewModel.showOrDismisProgressUpdate.postValue(false)
    }

    private fun handleCancelAllOrderSuccess(message: String) {
        // Only the list is refreshed here; stopOrderAppliedUpdate is left untouched.
        viewModel.listUpdate.postValue(true)
        showCancelAllOrderSuccessToast(message)
    }

    private fun showCancelAllOrderSuccessToast(message: String) {
        ToastUtil.showMessage(message)
    }
}
