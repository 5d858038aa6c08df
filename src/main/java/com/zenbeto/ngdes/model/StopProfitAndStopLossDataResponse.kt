/*
 * Rebuilds the model's stopOrderRespList from a parsed MarketProto.StopOrderResp and reports the
 * outcome through stopProfitAndStopLossUpdate, closing the stream in every case.
 */
package com.zenbeto.ngdes.model

import com.ourbit.market.v3.proto.MarketProto
import java.io.InputStream

/**
 * @description ：止盈止损
 */
internal class StopProfitAndStopLossDataResponse(
    private val request: StopProfitAndStopLossDataRequest
) {
    fun handle(content: InputStream?) {
        try {
            // Cleared only after a successful parse, so a failed parse keeps the existing list
            // and posts false.
            val resp = MarketProto.StopOrderResp.parseFrom(content)
            request.model.stopOrderRespList.clear()
            // A null response or null order list leaves the list empty, and true is still posted.
            if (resp != null) {
                val positionsList = resp.stopOrdersList
                if (positionsList != null) {
                    request.model.stopOrderRespList.addAll(positionsList)
                }
            }
            request.model.stopProfitAndStopLossUpdate.postValue(true)
        } catch (e: Exception) {
            e.printStackTrace()
            request.model.stopProfitAndStopLossUpdate.postValue(false)
        } finally {
            content?.close()
        }
    }
}
