package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Defaults apply only when an argument is omitted; passing null explicitly keeps null.
 */
data class SavingRecordBean(
    val type: String? = "1",            //1理财 2理财赎回 3收益 4补贴
    val changeAmount: String? = "0",    //变动数量
    val coin: String? = "USDT",            //币种
    val createTime: String? = "",       //创建时间
    val preAmount: String? = "0",       //账户余额
    val afterAmount: String? = "0",    //账户余额
    val flag: String? = "1",    //价格方向 1加 2减
    val id: String? = "",       //id
) : Serializable
