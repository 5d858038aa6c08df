package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Most numeric fields default to "0", but amount defaults to an empty string.
 */
data class SavingRecordDetailBean(
    val type: String? = "1",            //1理财 2理财赎回
    val status: String? = "1",            //1申购成功 2赎回成功
    val coin: String? = "",            //币种
    val createTime: String? = "",       //创建时间
    val amount: String? = "",    //金额
    val accruingInterest: String? = "0",       //累积利息
    val rate: String? = "0",
) : Serializable
