package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpService

//成交后止盈止损 撤销止盈止损
internal class SposllCancelAllRequest(
    val viewModel: NewPerpetualTradeViewModel,
    private val instrumentId: String,
    private val posiDirection: String,
    private val triggerOrderType: String
) {
    /**
     * The error handler reaches the view model directly; the success handler through this
     * request.
     */
    fun invoke() {
        viewModel.dispatchHttpResponse(
            HttpService.mHttpApi.cancelAllStopOrder(
                mapOf(
                    "instrumentId" to instrumentId,
                    "posiDirection" to posiDirection,
                    "triggerOrderType" to triggerOrderType
                )
            ), SposllCancelAllErrorHandler(viewModel), SposllCancelAllSuccess(this)
        )
    }
}
