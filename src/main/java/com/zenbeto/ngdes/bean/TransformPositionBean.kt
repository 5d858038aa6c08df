/*
 * Holds one position's display values: prices, margin, profit and rate figures as strings, plus
 * counts, first prices and volumes of queued limit take-profit and stop-loss orders as numbers.
 * Every property is mutable and starts as an empty string, zero or false, so an instance can be
 * built blank and filled later. setData replaces all of them in one call from its arguments, with
 * no conversion or checks. Callers may also set single properties directly.
 */
package com.zenbeto.ngdes.bean

class TransformPositionBean {
    /**
     * String properties keep whatever text the caller gives them, so formatting and decimal places
     * must be settled before they are stored here.
     */
    var floatingPL: String = ""// 浮动盈亏
    var floatingPLRate: String = ""// 浮动盈亏率
    var position: String = ""// 持仓数量
    var instrumentId: String = ""
    var instrumentName: String = ""
    var clientId: String = ""// 客户号
    var openAvgPrice: String = ""// 开仓均价
    var direction: String = ""// 持仓方向
    var directionName: String = ""// 持仓方向名称
    var forceClosePrice: String = ""// 强平价格
    var bankruptPrice: String = ""// 爆仓价格
    var unit: String = ""// 单位
    var useMargin: String = ""// 占用保证金额
    var recommendUrl: String = ""// 评级图片url
    var recommendCode: String = ""// 评级码
    var stopProfitPrice: String = "" // 止盈价格
    var stopLossPrice: String = "" // 止损价格
    var lever: String = "" // 杠杆(倍)
    var firePrice: String = "" // 预估标记价格
    var isCrossMargin: String = "" // 逐仓/全仓
    var eveningUp: String = ""
    var priceDecimals: String = "" // 价格最小变动数位
    var shareNum: String = "" // 一秒一手单位
    //限价止盈单数量
    var stopProfitOrderNum: Int = 0
    //限价止损单数量
    var lossProfitOrderNum: Int = 0
    //第一条限价止盈单价格
    var profitQueueFirstPrice: Float = 0f
    //第一条限价止盈单数量
    var profitQueueFirstVolume: Int = 0
    //第一条限价止损单价格
    var lossQueueFirstPrice: Float = 0f
    //第一条限价止损单数量
    var lossQueueFirstVolume: Int = 0
    //限价止盈单剩余量
    var profitOrderUsedPosition: Int = 0
    //限价止损单剩余量
    var lossOrderUsedPosition: Int = 0
    //持仓变更后是否更新浮动盈亏
    var isFloatingPLUpdata: Boolean = false


    /**
     * Overwrites all 32 properties, each from its same-named argument, so a partial update through
     * this method still needs the current values passed back in; an empty string or zero is stored
     * as given, not skipped.
     */
    fun setData(
        floatingPL: String,// 浮动盈亏
        floatingPLRate: String, // 浮动盈亏率
        position: String,// 持仓数量
        instrumentId: String,
        instrumentName: String,
        clientId: String,// 客户号
        openAvgPrice: String,// 开仓均价
        direction: String, // 持仓方向
        directionName: String, // 持仓方向名称
        forceClosePrice: String,// 强平价格
        bankruptPrice: String,// 爆仓价格
        unit: String,// 单位
        useMargin: String,// 占用保证金额
        recommendUrl: String, // 评级图片url
        recommendCode: String, // 评级码
        stopProfitPrice: String, // 止盈价格
        stopLossPrice: String,// 止损价格
        lever: String, // 杠杆(倍)
        firePrice: String, // 预估标记价格
        isCrossMargin: String, // 逐仓/全仓
        eveningUp: String,
        priceDecimals: String,// 交易价格最小变动位数
        shareNum: String,// 一秒一手单位
        stopProfitOrderNum: Int,//限价止盈单数量
        lossProfitOrderNum: Int,//限价止损单数量
        profitQueueFirstPrice: Float,//第一条限价止盈单价格
        profitQueueFirstVolume: Int,//第一条限价止盈单数量
        lossQueueFirstPrice: Float,//第一条限价止损单价格
        lossQueueFirstVolume: Int,//第一条限价止损单数量
        profitOrderUsedPosition: Int,//限价止盈单剩余量
        lossOrderUsedPosition: Int,//限价止损单剩余量
        isFloatingPLUpdata: Boolean//持仓变更后是否更新浮动盈亏
    ) {
        // Each assignment stands alone and reads no other property, so the order of these lines
        // does not change the result.
        this.floatingPL = floatingPL
        this.floatingPLRate = floatingPLRate
        this.position = position
        this.instrumentId = instrumentId
        this.instrumentName = instrumentName
        this.clientId = clientId
        this.openAvgPrice = openAvgPrice
        this.direction = direction
        this.directionName = directionName
        this.forceClosePrice = forceClosePrice
        this.bankruptPrice = bankruptPrice
        this.unit = unit
        this.useMargin = useMargin
        this.recommendUrl = recommendUrl
        this.recommendCode = recommendCode
        this.stopProfitPrice = stopProfitPrice
        this.stopLossPrice = stopLossPrice
        this.lever = lever
        this.firePrice = firePrice
        this.isCrossMargin = isCrossMargin
        this.eveningUp = eveningUp
        this.priceDecimals = priceDecimals
        // These order counts, prices and volumes default to zero, so an instance that has not been
        // filled looks the same as one with no queued orders.
        this.stopProfitOrderNum = stopProfitOrderNum
        this.lossProfitOrderNum = lossProfitOrderNum
        this.profitQueueFirstPrice = profitQueueFirstPrice
        this.profitQueueFirstVolume = profitQueueFirstVolume
        this.lossQueueFirstPrice = lossQueueFirstPrice
        this.lossQueueFirstVolume = lossQueueFirstVolume
        // The flag is only stored here and is not read anywhere in this class.
        this.isFloatingPLUpdata = isFloatingPLUpdata
        this.profitOrderUsedPosition = profitOrderUsedPosition
        this.lossOrderUsedPosition = lossOrderUsedPosition
        // shareNum is set last although it is declared before the order fields; since no
        // assignment reads another property, this order has no effect.
        this.shareNum = shareNum
    }

}
