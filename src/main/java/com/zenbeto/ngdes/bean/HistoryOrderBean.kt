/*
 * Mutable holder for one order's fields, built with no arguments and filled by assigning
 * properties one by one.
 */
package com.zenbeto.ngdes.bean

/**
 * Prices, volumes and decimal counts are all stored as strings, so callers must parse them.
 * Equality is by identity.
 */
class HistoryOrderBean {
    var closeRate: String = ""
    var combOffsetFlag: String = ""
    var combOffsetFlagName: String = ""
    var currentPrice: String = ""
    var direction: String = ""
    var directionName: String = ""
    var instrumentId: String = ""
    var instrumentName: String = ""
    var lever: String = ""
    var limitPrice: String = ""
    /**
     * Unlike most fields here, margin is nullable, so reads need a null check.
     */
    var margin: String? = ""
    var orderStatus: String = ""
    var orderStatusName: String = ""
    var orderSum: String = ""
    var insertTime: String = ""
    var tradingDay: String = ""
    var transfee: String = ""
    var volumeTotalOriginal: String = ""
    var volumeTraded: String = ""
    var orderType: String = ""
    var orderTypeName: String = ""
    var orderLocalId: String = ""
    var orderSysId: String = ""
    var orderPriceType: String = ""
    var orderPriceTypeName: String = ""
    var calendarDate: String = ""
    var orderTime: String = ""
    var priceDecimals: String = ""
    var amountDecimals: String = ""
    var clearCurrency: String = ""
    var isInverse: String = ""
    var isInverseName: String = ""
    var turnover: String = ""
    var isFinished: String = ""
    var limitPriceWithSymbol: String = ""
    var orderSumWithSymbol: String = ""
    var currentPriceWithSymbol: String = ""
    var seq: String = ""
    var seriesNo: String = ""
    var sortKey: String = ""
    var closeProfit: String = ""
    var recommendCode: String = ""
    /**
     * Nullable like margin and the four fields below, so a null value here is distinct from the
     * empty default.
     */
    var forceClosePrice: String? = ""
    var updateTime: String = ""

    //止盈
    var stopProfitPrice: String? = ""

    //止损
    var stopLossPrice: String? = ""

    //触发价格
    var triggerPrice: String? = ""

    //触发价格方向
    var triggerDirection: String? = ""
}
