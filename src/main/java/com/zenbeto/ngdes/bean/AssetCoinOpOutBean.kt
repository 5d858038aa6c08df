/*
 * A plain value holder in which every property is a non-null, mutable String, and the class
 * implements java.io.Serializable so whole instances can go through Java object serialization.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * As a data class it derives equals, hashCode, toString and copy from all constructor properties,
 * so two instances are equal only when every field matches.
 */
data class AssetCoinOpOutBean(
    var outCoinRecordId: String,
    var clientId: String,
    var businessNo: String,
    var memberId: String,
    var coinType: String,
    var fromAddr: String,
    var cancelFlag: String,
    var toAddr: String,
    var status: String,
    var statusName: String,
    var transactionAmount: String,
    var transactionFee: String,
    var realTransactionFee: String,
    var outCoinTime: String,
    var currentTime: String,
    var remark: String,
    var checkType: String,
    var checkResult: String,
    var checkFaildReason: String,
    var dateType: String,
    var userName: String,
    var startDate: String,
    var endDate: String,
    var updateTime: String,
    var batchId: String,
    var msgId: String,
    var txContent: String,
    var txHash: String,
    var faildReason: String,
    var avail: String,
    var chainType: String
) : Serializable
