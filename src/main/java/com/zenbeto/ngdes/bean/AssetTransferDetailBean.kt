/*
 * Immutable holder for one asset transfer's details, with every field a non-null String, so
 * amounts and times arrive as text.
 */
package com.zenbeto.ngdes.bean

/**
 * As a data class, equality, hashCode and copy cover all fourteen constructor fields.
 */
data class AssetTransferDetailBean(
        val id: String, val currency: String, val fromAccount: String,
        val toAccount: String, val transactionTime: String, val
        transactionAmount: String, val transactionType: String, val
        fromAccountName: String, val toAccountName: String, val avail: String,
        val transactionStatus: String, val xid: String, val clientId: String,
        val opType: String
)
