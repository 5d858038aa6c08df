/*
 * Holds one entrustment listing as a Serializable data class. Numeric fields default to 0.0 when
 * not supplied. The strings, the payments list and the direction name are nullable with no
 * default, so callers must pass each one, even if only as null.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class EntrustmentInfoBean(
    val nickName: String?,
    val avgRelease: String?,
    val compleCount: String?,
    val compleRate: String?,
    val entrustmentId: Double = 0.0,
    val entrustmentNo: String?,
    val merchantId: Double = 0.0,
    val coinType: String?,
    val legalCurrency: String?,
    val direction: String?,
    val totalVolume: Double = 0.0,
    val limitLower: Double = 0.0,
    val limitUpper: Double = 0.0,
    val priceType: String?,
    val price: Double = 0.0,
    val kycLevel: Double = 0.0,
    val volume: Double = 0.0,
    val payment: String?,
    val payments: List<String>?,
    val directionName : String? //买入 卖出
) : Serializable {
}
