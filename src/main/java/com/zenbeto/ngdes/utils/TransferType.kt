package com.zenbeto.ngdes.utils

import java.io.Serializable

/**
 * flag is each type's string code, "0" to "4" in declaration order.
 */
enum class TransferType(val flag: String): Serializable{
    TRANSATION("0"), //合同详情转账
    TRANSFERWALLET("1"), //转账
    COININ("2"), //钱包转入
    COINOUT("3"), //钱包转出
    ASSETFLOW("4") //流转选择
}
