/*
 * Sends a revoke request for one side of a stop order and passes the reply to handlers built from
 * this request.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpService

internal class StopProfitAndStopLossRevokeRequest(
    val viewModel: NewPerpetualTradeViewModel,
    private val stopOrderId: String,
    private val isCancelLoss: Boolean
) {
    fun invoke() {
        // cancelLoss and cancelProfit are always opposite strings; for example, isCancelLoss false
        // sends "false" and "true".
        viewModel.dispatchHttpResponse(
            HttpService.mHttpApi.stopProfitAndStopLossRevokeOrder(
                mapOf(
                    "stopOrderId" to stopOrderId,
                    "cancelLoss" to "${if (isCancelLoss) true else false}",
                    "cancelProfit" to "${if (isCancelLoss) false else true}"
                )
            ), StopProfitAndStopLossRevokeFailure(this), StopProfitAndStopLossRevokeSuccess(this)
        )
    }
}
