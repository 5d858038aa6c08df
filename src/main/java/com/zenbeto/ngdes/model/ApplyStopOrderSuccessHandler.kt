/*
 * Success callback for the apply-stop-order call: it hides the dialog progress first, then
 * NetUtil.checkSuccess picks either the success lambda or ApplyStopOrderFailureHandler from the
 * result.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailResult
import com.zenbeto.ngdes.utils.ToastUtil

internal class ApplyStopOrderSuccessHandler(
    private val viewModel: NewPerpetualTradeViewModel
) : suspend (DetailResult<Any>?) -> Unit {

    override suspend fun invoke(result: DetailResult<Any>?) {
        // This runs before the result check, so progress is cleared for any result, including
        // null.
        setDialogProgressState(false)
        NetUtil.checkSuccess(
            result,
            { _, msg -> handleApplyStopOrderSuccess(msg) },
            ApplyStopOrderFailureHandler
        )
    }

    private fun setDialogProgressState(show: Boolean) {
        viewModel.newDialogProgressUpdate.postValue(show)
    }

    private fun handleApplyStopOrderSuccess(message: String) {
        // On success, both the applied flag and the list refresh are signalled before the toast.
        viewModel.stopOrderAppliedUpdate.postValue(true)
        viewModel.listUpdate.postValue(true)
        showApplyStopOrderSuccessToast(message)
    }

    private fun showApplyStopOrderSuccessToast(message: String) {
        ToastUtil.showMessage(message)
    }
}
