/*
 * Starts the position list fetch and hands the result to model.dispatchHttpResponse, which
 * receives the positionList call, an error callback and a response parser.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpServiceNew

/**
 * @description ：仓位列表请求
 */
internal class PositionListRequest(
    val model: NewPerpetualTradeViewModel
) {
    operator fun invoke() {
        val payLoad: MutableMap<String, String> = mutableMapOf()
        // The key is always sent, with an empty value.
        payLoad["instrumentId"] = ""

        // Both handlers keep this request so they can reach the model.
        model.dispatchHttpResponse(
            HttpServiceNew.mHttpApi.positionList(payLoad),
            PositionListErrorCallback(this),
            { content -> PositionListResponse(this).handle(content) }
        )
    }
}
