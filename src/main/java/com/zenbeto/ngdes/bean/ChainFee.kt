/*
 * Holds a chain's fee and minimum withdrawal as non-null strings, and is Serializable.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class ChainFee(
    val chainType: String,
    val transFee: String,
    val minWithdraw: String
):Serializable
