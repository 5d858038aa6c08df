package com.zenbeto.ngdes.bean

/**
 * 下单请求
 */
data class PlaceOrdersReq(
    val marketId: String,
    val bizType: String,
    val closeType: String,
    val direction: String,
    val volume: String,
    val type: String,
    val price: String,
    val leverage: String,
    val bizTypeCopy: String
)
