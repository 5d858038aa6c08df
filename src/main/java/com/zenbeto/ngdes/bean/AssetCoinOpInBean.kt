/*
 * Holds one coin transaction record as plain String fields, and being Serializable it can be
 * written or passed along as a single value.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Every field is a non-null String, so amounts and times stay unparsed text here.
 */
data class AssetCoinOpInBean (
        val id: String,
        val fromAddr: String,
        val hash: String,
        val toAddr: String,
        val transactionStatus: String,
        val transactionAmount: String,
        val avail: String,
        val transactionTime: String,
        val coinType: String,
        val transactionType: String,
        val transactionAmountDisp: String,
        val availDisp: String,
        val msgId: String,
        val chainType: String
) : Serializable
