package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpServiceNew

/**
 * Fetches the asset for marketId and passes the result to GetAssetParser, or the failure to
 * GetAssetError.
 */
internal fun NewPerpetualTradeViewModel.getAssetRequest(marketId: String): suspend () -> Unit = {
        dispatchHttpResponse(
            HttpServiceNew.mHttpApi.getPerpetualTradeAsset(mapOf("instrumentId" to marketId)),
            errorBlock = { GetAssetError(this)(it) },
            block = { GetAssetParser(this)(it) }
        )
}
