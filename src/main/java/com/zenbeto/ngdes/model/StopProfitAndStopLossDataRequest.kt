/*
 * Requests every stop order in one call by sending queryAll=true. Failures go to the model's
 * onStopProfitAndStopLossDataError, and a successful body goes to a new
 * StopProfitAndStopLossDataResponse, which holds this request so it can reach the model.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpServiceNew

/**
 * @description ：止盈止损请求
 */
internal class StopProfitAndStopLossDataRequest(
    val model: NewPerpetualTradeViewModel
) {
    operator fun invoke() {
        val payLoad: MutableMap<String, Boolean> = mutableMapOf()

        payLoad["queryAll"] = true

        model.dispatchHttpResponse(
            HttpServiceNew.mHttpApi.stopOrdersByInstrumentQueryAll(payLoad),
            { model.onStopProfitAndStopLossDataError(it) },
            { content -> StopProfitAndStopLossDataResponse(this).handle(content) }
        )
    }

}
