package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpServiceNew

/**
 * Fetches the asset for marketId and passes the result to getAssetResponseHandler, or the failure
 * to getAssetErrorHandler.
 */
internal fun com.zenbeto.ngdes.model.NewPerpetualTradeViewModel.getAsset(marketId: String) {
    launch {
        dispatchHttpResponse(
            HttpServiceNew.mHttpApi.getPerpetualTradeAsset(mapOf("instrumentId" to marketId)),
            errorHandler = { getAssetErrorHandler(it) },
            responseHandler = { getAssetResponseHandler(it) }
        )
    }
}
