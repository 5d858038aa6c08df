/*
 * Builds and sends the apply-stop-order call: the constructor captures seven string fields, and
 * run sends them through HttpService and hands the call to the view model's dispatchHttpResponse
 * with the error and success handlers.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpService

internal class ApplyStopOrderRequest(
    private val viewModel: NewPerpetualTradeViewModel,
    private val instrumentId: String,
    private val stopProfitPrice: String,
    private val stopLossPrice: String,
    private val direction: String,
    private val triggerType: String,
    private val triggerVolume: String,
    private val triggerOrderType: String
) {

    /**
     * A new handler pair is made for each run, and both are bound to this view model, whose
     * LiveData they post to.
     */
    fun run() {
        viewModel.dispatchHttpResponse(
            executeApplyStopOrderRequest(),
            ApplyStopOrderErrorHandler(viewModel),
            ApplyStopOrderSuccessHandler(viewModel)
        )
    }

    private fun executeApplyStopOrderRequest() =
        HttpService.mHttpApi.applyStopOrder(
            buildApplyStopOrderRequestBody()
        )

    /**
     * Keys mirror the field names, and each value is sent as given, with no trimming or empty
     * checks.
     */
    private fun buildApplyStopOrderRequestBody(): Map<String, String> {
        return mapOf(
            "instrumentId" to instrumentId,
            "stopProfitPrice" to stopProfitPrice,
            "stopLossPrice" to stopLossPrice,
            "direction" to direction,
            "triggerType" to triggerType,
            "triggerVolume" to triggerVolume,
            "triggerOrderType" to triggerOrderType
        )
    }
}
