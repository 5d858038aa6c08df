/*
 * Holds one market's quote fields, mostly as strings, and formats its change rate for display.
 * Equality and hashing use only marketId, so two quotes for the same market match in sets and list
 * lookups even when prices differ.
 */
package com.zenbeto.ngdes.bean

import com.zenbeto.ngdes.utils.formatDecimal
import java.util.Locale

class MarketResponse(
    val marketId: String?,
    val ts: String?,
    val part : String?,
    val instrumentName: String?,
    val lastPrice: String?,
    val volume: String?,
    val amplitude: String?,
    val rangRate: Double?,
    val sort: String?,
    val priceDecimals: String?,
    val amountDecimals: String?,
    val localLowestPrice: String?,
    val localHighestPrice: String?,
    val lowestPrice: String?,
    val highestPrice: String?,
    val rangValue: String?,
    val valuationPrice: String?,
    val tradeType: String?,
    var firePrice: String? = "0",
    var select: Boolean? = false,
) {
    /**
     * A null rate counts as 0.0, and the result is formatDecimal's two-place output plus a percent
     * sign.
     */
    fun getRangRatePercent(): String {
        return (formatDecimal((rangRate ?: 0.0).toString(), 2).toString())+"%"
    }

    /**
     * A null rate shows +0.00%. Only a positive rate gets an explicit plus: 1.5 becomes +1.50%,
     * -2.3 becomes -2.30%, and 0.0 becomes 0.00%.
     */
    fun getRangRatePercentNew(): String {
        return if (rangRate==null){
            "+0.00%"
        }else{
            if (rangRate>0.0){
                "+"+String.format(Locale.CHINA,"%.02f",rangRate)+"%"
            }else{
                String.format(Locale.CHINA,"%.02f",rangRate)+"%"
            }
        }
    }


    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other !is MarketResponse) return false
        return this.marketId == other.marketId
    }

    /**
     * Keeps to the equals rule above; a null marketId hashes to 0.
     */
    override fun hashCode(): Int {
        return marketId?.hashCode() ?: 0
    }
}
