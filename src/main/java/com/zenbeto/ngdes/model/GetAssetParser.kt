/*
 * Parses an asset response from a stream, stores it on the view model and flags assetUpdate. Parse
 * errors are ignored.
 */
package com.zenbeto.ngdes.model

import com.ourbit.market.v3.proto.MarketProto

import java.io.InputStream

/**
 * 获取资产信息
 */
class GetAssetParser(private val viewModel: NewPerpetualTradeViewModel) {

    operator fun invoke(inputStream: InputStream?) {
        try {
            MarketProto.AssetResp.parseFrom(inputStream)?.let {
                viewModel.userAssetsNew = it
                viewModel.assetUpdate.postValue(true)
            }
        } catch (e: Exception) {
            // 解析失败时忽略
        } finally {
            // The stream is closed whether or not parsing throws, and a null stream is skipped.
            inputStream?.close()
        }
    }
}
