/*
 * Read-only record of one historical order entry, with every field kept as a nullable string that
 * defaults to empty.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Implements Serializable so whole instances can go through Java object serialization. Because
 * every field is a nullable String, readers must handle null as well as empty. Not a data class,
 * so equality is by identity.
 */
class HistoricalRecordsDetailsBean(
    val direction: String? = "",
    val combOffsetFlag: String? = "",
    val instrumentName: String? = "",
    val instrumentId: String? = "",
    val orderTime: String? = "",
    val lever: String? = "",
    val orderStatusName: String? = "",
    val orderPriceType: String? = "",
    val orderStatus: String? = "",
    val limitPrice: String? = "",
    val forceClosePrice: String? = "",
    val volumeTotalOriginal: String? = "",
    val transfee: String? = "",
    val currentPrice: String? = "",
    val closeProfit: String? = "",
    val volumeTraded: String? = "",
    val tradeTime: String? = "",
    val price: String? = "",
    val priceWithSymbol: String? = "",
    val priceDecimals: String? = "",
    val volume: String? = "",
    val amountDecimals: String? = "",
    val dealTransfee: String? = "",
    val closeProfitWithSymbol: String? = "",
    val offsetFlag: String? = ""
) : Serializable
