/*
 * Mutable holder of one instrument's account and margin figures, all kept as strings that start
 * empty. setData assigns all twelve properties in one call, so nothing from an earlier fill
 * survives it.
 */
package com.zenbeto.ngdes.bean

class TransformAssetBean {

    var instrumentId:String = "" //标的

    /**
     * Values are stored exactly as passed, with no parsing or checks, so number formats and valid
     * codes stay the caller's concern.
     */
    fun setData(
        instrumentId: String,
        available: String,
        balance: String,
        clearCurrency: String,
        frozenMargin: String,
        isCrossMargin: String,
        lever: String,
        unrealBalance: String,
        realBalance: String,
        longLever: String,
        shortLever: String,
        margin: String
    ) {
        this.instrumentId = instrumentId
        this.available = available
        this.balance = balance
        this.clearCurrency = clearCurrency
        this.frozenMargin = frozenMargin
        this.isCrossMargin = isCrossMargin
        this.lever = lever
        this.unrealBalance = unrealBalance
        this.realBalance = realBalance
        this.longLever = longLever
        this.shortLever = shortLever
        this.margin = margin
    }
    var available:String = "" //可用资金
    var balance:String = "" //账户余额
    var clearCurrency:String = "" //清算币种
    var frozenMargin:String = "" // 冻结保证金
    var isCrossMargin:String  = "" //全仓=0 逐仓=1
    var lever:String = ""//杠杆倍数
    var unrealBalance:String = "" //未实现盈亏
    var realBalance:String = "" //实现盈亏
    var longLever:String = "" //多仓杠杆
    var shortLever:String = "" //空仓杠杆
    var margin: String  = "" //保证金
}
