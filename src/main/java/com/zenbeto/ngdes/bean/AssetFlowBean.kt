/*
 * Immutable record of one wallet balance change, storing every amount, type and time as nullable
 * text. Data class equality and copy compare and rebuild all fields, and Serializable lets the
 * record cross Java serialization boundaries.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Each property defaults to an empty string, so omitted arguments give blanks, while an explicit
 * null is still accepted.
 */
data class AssetFlowBean(
    val walletState: String? = "",
    val walletStateName: String? = "",
    val afterBalance: String? = "",
    val businessData: String? = "",
    val volume: String? = "",
    val id: String? = "",
    val coinType: String? = "",
    val walletType: String? = "",
    val walletTypeName: String? = "",
    val walletOpType: String? = "",
    val walletOpTypeName: String? = "",
    val transactionAmount: String? = "",
    val fee: String? = "",
    val beforeAssert: String? = "",
    val beforeFrozenAssert: String? = "",
    val afterAssert: String? = "",
    val frozenAssert: String? = "",
    val afterFrozenAssert: String? = "",
    val clientId: String? = "",
    val toClientId: String? = "",
    val businessId: String? = "",
    val createTime: String? = ""
) : Serializable
