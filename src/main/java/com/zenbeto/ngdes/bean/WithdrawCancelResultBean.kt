/*
 * Serializable pair of a result string and a business number.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class WithdrawCancelResultBean(
    val result: String,
    val businessNo: String
) :
    Serializable
