/*
 * Holds a withdrawal-check response and turns its string flags into booleans, treating exactly "0"
 * as true.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * @param hasTx 是否有交易（"0" 表示有）
 * @param result 是否可用（"0" 表示可用）
 */
data class AssetResultOfWithdrawBean(
    val businessNo: String,
    val code: String,
    val coinType: String,
    val hasTx: String,
    val message: String,
    val result: String
) : Serializable {

    fun hasTx(): Boolean {
        return "0".equals(hasTx)
    }

    /**
     * Any result other than exactly "0" makes this false.
     */
    val isAvailable: Boolean
        get() = "0".equals(result)
}
