package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpServiceNew

/**
 * @description ：订单列表请求
 */
internal class RealOrdersRequest(
    val model: NewPerpetualTradeViewModel
) {
    operator fun invoke() {
        // Failures post false and show the message, while RealOrdersResponse parses a success
        // and closes the stream.
        model.dispatchHttpResponse(
            HttpServiceNew.mHttpApi.realOrders(mapOf("instrumentId" to "")),
            RealOrdersErrorCallback(this),
            { content -> RealOrdersResponse(this).handle(content) }
        )
    }
}
