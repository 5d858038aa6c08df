/*
 * Returns a suspend lambda, so nothing is sent until it is invoked. It posts value for marketId
 * with crossMargin fixed to "1" and hides the progress dialog on any reply. A success code
 * dismisses the leverage dialog; otherwise it toasts the server message or a fallback string.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

internal fun NewPerpetualTradeViewModel.setMCurrentPerpetualLeverageRequest(marketId: String, value: String, isItem: Boolean): suspend () -> Unit = {
    dispatchHttpResponse(HttpService.mHttpApi.setPositionLevel(mapOf(
        "instrumentId" to marketId,
        "value" to value,
        "crossMargin" to "1"
    )), SetMCurrentPerpetualLeverageErrorHandler(this)) { data ->
        newDialogProgressUpdate.postValue(false)
        if (data?.code.equals(NetUtil.SUCCESS)) {
            // Item-level changes skip leverageUpdate.
            if (!isItem) {
                leverageUpdate.postValue(true)
            }
            data?.message?.let { ToastUtil.showMessage(it) }
            leverageDismisDialogUpdate.postValue(true)
        } else {
            val message = data?.message
            if (message != null) {
                ToastUtil.showMessage(message)
            } else {
                ToastUtil.showMessage(R.string.tips_fail_access)
            }
        }
    }
}
