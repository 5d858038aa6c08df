package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Every field is a nullable String, amounts and rates included, so callers must handle null and
 * parse numbers themselves.
 */
data class SavingAccountBean(
    val clientId: String?,  //客户端id
    val coin: String?,  //币种
    val amount: String?,  //总额
    val accruingInterest: String?,  //累积利息
    val todaySubscription: String?,  //今日申购
    val earnedInterest: String?,  //已获利息
    val status: String?,  //状态
    val lastRate: String?,  //昨日利率
    val lastInterest: String?,  //昨日利息
    val rate: String?,  //实时利率
    val redemptionDayMax: String?,  //单日赎回最高限额
    val open: String?,  //开放
    val showDate: String?,  //当前日期
) : Serializable
