/*
 * Parses the order list stream as MarketProto.OrderResp and publishes it through the model,
 * storing it in orderRespListsNew and posting true. A parse that throws posts false instead.
 */
package com.zenbeto.ngdes.model

import com.ourbit.market.v3.proto.MarketProto
import java.io.InputStream

/**
 * @description ：订单列表响应
 */
internal class RealOrdersResponse(
    private val request: RealOrdersRequest
) {
    fun handle(content: InputStream?) {
        try {
            val resp = MarketProto.OrderResp.parseFrom(content)
            if (resp != null) {
                request.model.orderRespListsNew = resp
                request.model.orderRespListsNewUpdate.postValue(true)
            } else {
                request.model.orderRespListsNewUpdate.postValue(false)
            }
        } catch (e: Exception) {
            request.model.orderRespListsNewUpdate.postValue(false)
        } catch (e: Throwable) {
            request.model.orderRespListsNewUpdate.postValue(false)
            // Non-Exception throwables still post false before they are rethrown.
            throw e
        } finally {
            // The stream is closed on every path, including the rethrow.
            content?.close()
        }
    }
}
