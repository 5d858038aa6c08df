package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpService

//成交后止盈止损 撤销止盈止损
internal class SposllCancelAllRequest(
    val viewModel: NewPerpetualTradeViewModel,
    private val instrumentId: String?,
    private val posiDirection: String,
    private val triggerOrderType: String
) {
    /**
     * instrumentId may be null and goes into the map as a null value; both handlers receive this
     * request to reach the view model.
     */
    fun invoke() {
        viewModel.dispatchHttpResponse(
            HttpService.mHttpApi.cancelAllStopOrder(
                mapOf(
                    "instrumentId" to instrumentId,
                    "posiDirection" to posiDirection,
                    "triggerOrderType" to triggerOrderType
                )
            ), SposllCancelAllFailure(this), SposllCancelAllSuccess(this)
        )
    }
}
