/*
 * Serializable holder grouping entrustment results, user info and payment details, all nullable.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class MarketEntrustmentBean(
    val result: List<EntrustmentInfoBean>?,
    val userInfo: EntrustmentUserBean?,
    val payment: Payment?
) : Serializable
