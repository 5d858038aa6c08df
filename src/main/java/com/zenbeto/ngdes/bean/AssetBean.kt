/*
 * Groups asset entries into OTC, perpetual and wallet lists, with mutable USDT and CNY total
 * strings.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class AssetBean(
    val otcList:ArrayList<AssetInfoBean>,
    val perpetualList:ArrayList<AssetInfoBean>,
    val walletList:ArrayList<AssetInfoBean>,
    var totalUsdt:String,
    var totalCny:String
) : Serializable
