/*
 * Mutable, Serializable record of one asset transfer whose String properties all start empty, so
 * an instance can be created blank and filled one field at a time.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

class AssetTransferRecordBean : Serializable {
    var recordId: String = ""
    var transactionAmount: String = ""
    var transactionTime: String = ""
    var transactionType: String = ""
    var transactionStatus: String = ""
    var coinType: String = ""
    var fromAccount: String = ""
    var toAccount: String = ""
    var fromAccountName: String = ""
    var toAccountName: String = ""
    var accountId: String = ""
    var avail: String = ""
    var clientId: String = ""
    var opType: String = ""

}
