package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Money amounts and rates are kept as strings, so callers must parse them before doing arithmetic.
 */
data class AssetPresentBean(
    var accruingInterest: String,//生息中本金
    var amount: String,//本金
    var clientId: String,//用户id
    var coin: String,//币种
    var earnedInterest: String,//已赚收益
    var lastInterest: String,//昨日收益
    var lastRate: String,//昨日年化收益率
    var open: Int,//是否开放
    var rate: String,//年化利率
    var redemptionDayMax: String,//赎回到账天数
    var showDate: String,
    var status: Int,//状态
    var todaySubscription: String//今日申购、申请
) : Serializable
