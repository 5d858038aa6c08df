/*
 * Describes one coin type's limits and fees, feeds coinType to the Checkable list interface and
 * turns the label flag string into a Boolean.
 */
package com.zenbeto.ngdes.bean

import com.zenbeto.ngdes.dialogs.list.Checkable
import java.io.Serializable

/**
 * Every field is nullable, and only availAsset is var, so it can change after construction.
 */
data class AssetCoinTypeBean(
        val coinName: String?,
        val coinType: String?,
        val id: String?,
        val isAddressLable: String?,
        val maxAmount: String?,
        val transFee: String?,
        val minAmount: String?,
        val minHandlingFee: String?,
        val maxHandlingFee: String?,
        val withdrawAmountUnit: String?,
        val withdrawDecimal: String?,
        val chainFees: List<ChainFee>?,
        var availAsset: String?
) : Checkable, Serializable{
    override val context: String
        // A null coinType yields an empty string, so context is never null.
        get() = coinType ?: ""
    /**
     * True only for the exact string "1"; null, "0" or any other value gives false.
     */
    val isAddressLabel: Boolean
        get() = isAddressLable != null && isAddressLable == "1"
}
