/*
 * Parses the position list stream as MarketProto.PositionResp and publishes it through the model,
 * storing it in positionListsNew and posting true. A parse that throws posts false instead.
 */
package com.zenbeto.ngdes.model

import com.ourbit.market.v3.proto.MarketProto
import java.io.InputStream

/**
 * @description ：仓位列表响应
 */
internal class PositionListResponse(
    private val request: PositionListRequest
) {
    fun handle(content: InputStream?) {
        try {
            val resp = MarketProto.PositionResp.parseFrom(content)
            if (resp != null) {
                request.model.positionListsNew = resp
                request.model.positionListsNewUpdate.postValue(true)
            } else {
                request.model.positionListsNewUpdate.postValue(false)
            }
        } catch (e: Exception) {
            request.model.positionListsNewUpdate.postValue(false)
        } catch (e: Throwable) {
            request.model.positionListsNewUpdate.postValue(false)
            // Non-Exception throwables still post false before they are rethrown.
            throw e
        } finally {
            // The stream is closed on every path, including the rethrow.
            content?.close()
        }
    }
}
