/*
 * Holds one transfer's details as nullable strings with no defaults, so every field must be
 * passed, even null.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class AssetFlowDetailBean(
    val type: String?,
    val state: String?,
    val time: String?,
    val source: String?,
    val target: String?,
    val address: String?,
    val fee: String?,
    val txId: String?,
    val id: String?,
    val amount: String?,
    val volume: String?,
    val coinType: String?
) : Serializable
