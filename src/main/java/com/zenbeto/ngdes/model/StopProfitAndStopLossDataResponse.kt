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
            // Cleared before parsing, so a failed parse leaves an empty list, and the finally
            // block still posts true.
            request.model.stopOrderRespList.clear()
            val resp = MarketProto.StopOrderResp.parseFrom(content)
            if (resp != null) {
                val positionsList = resp.stopOrdersList
                if (positionsList != null) {
                    request.model.stopOrderRespList.addAll(positionsList)
                }
            }
        } catch (e: Exception) {

        } finally {
            content?.close()
            request.model.stopProfitAndStopLossUpdate.postValue(true)
        }
    }
}
