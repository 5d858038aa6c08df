package com.zenbeto.ngdes.bean

/**
 * Every field is a string defaulting to empty, so a value the server leaves out reads as "" rather
 * than null. Prices, volumes, flags and decimal counts must be parsed by the reader.
 */
class TradesOfOrderBean {

    var direction: String = "" // 买1,卖2
    var directionName: String = "" // 方向名称
    var instrumentId: String = "" // 交易对
    var instrumentName: String = "" // 交易对
    var offsetFlag: String = "" // 偏移标志，开-open；平-close； 合约（0-open开，1-close平），
    var offsetFlagName: String = "" // 偏移标志名称
    var price: String = "" // 成交价格
    var tradeSum: String = "" // 成交总额
    var tradingDay: String = "" // 交易日期
    var calendardate: String = "" // 交易日期
    var tradeTime: String = "" // 交易时间
    var tradeType: String = "" // 类型
    var tradeTypeName: String = "" // 类型
    var orderType: String = "" // 类型
    var orderTypeName: String = "" // 类型
    var volume: String = "" // 成交量
    var transfee: String = ""// 成交手续费
    /**
     * An empty count here makes a plain toInt() throw.
     */
    var priceDecimals: String = "" // 保留小数位数
    var amountDecimals: String = "" // 保留小数位数
    var clearCurrency: String = "" // 清算币种
    var tradeId: String = "" // 成交ID
    var isInverse: String = "" // 是否反向合约
    var lever: String = "" // 杠杆率
    var turnover: String = "" // 成交额
    var isInverseName: String = "" // 是否反向合约名称
    var clearcurrencySymbol: String = "" // 清算币种符号
    var transfeeWithSymbol: String = "" // 带币种的手续费
    var priceWithSymbol: String = "" // 带币种的成交价
    var tradeSumWithSymbol: String = "" //带币种的成交额
    var closeProfit: String = "" //平仓盈亏
    var closeProfitWithSymbol: String = "" //带单位和币种的平仓盈亏
    var seq: String = "" //序列号
    var seriesNo: String = "" //批次号
    var matchRole: String = "" //撮合角色
    var orderSysID: String = "" //系统委托号
    var sortKey: String = "" //排序字段
}
