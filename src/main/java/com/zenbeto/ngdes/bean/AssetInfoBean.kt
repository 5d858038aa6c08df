/*
 * Mutable asset summary whose nullable string fields callers set individually after construction,
 * since the class declares no constructor parameters.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

class AssetInfoBean : Serializable {
    var assetType: String? = ""
    /**
     * Balances start as the text "0.00" rather than empty, so an unset amount still reads as zero.
     */
    var availAsset: String? = "0.00"
    var totalAsset: String? = "0.00"
    var coinType: String? = "USDT"
    var freezeAsset: String? = "0.00"
    var totalUseMargin: String? = ""

    var btcValue: String? = ""
    var usdValue: String? = ""
    var cnyValue: String? = ""

    var realBalance: String? = ""
    var unrealBalance: String? = ""
    var used: String? = ""

    var seq: String? = ""
    var seriesNo: String? = ""

    // 保证金率
    var marginRatio: String? = ""

    // 存币额
    var walletBalance: String? = ""
}
