/*
 * Holds one order's details as plain strings. Each field defaults to an empty string, so nothing
 * reads null before the bean is filled. setData overwrites every field in one call. Nothing
 * parses, checks or converts the values, so prices, volumes, fees and times stay as text for
 * callers to format.
 */
package com.zenbeto.ngdes.bean

class TransformCurrentOrderBean {
    var orderId = ""
    var instrumentId  = ""
    var instrumentName = ""
    var orderVolume = ""
    var tradeVolume = ""
    /**
     * Several values come in pairs: a raw field and a matching Name field, such as orderType with
     * orderTypeName. setData stores both exactly as given and never keeps them in step.
     */
    var orderType = ""
    var orderTypeName = ""
    var orderPriceType = ""
    var orderPriceTypeName = ""
    var combOffsetFlag = ""
    var combOffsetFlagName = ""
    var direction = ""
    var directionName = ""
    var lever = ""
    var limitPrice = ""
    var orderStatus = ""
    var orderStatusName = ""
    var orderSum = ""
    var createTime = ""
    var fee = ""
    var turnover = ""
    var updateTime = ""
    var stopProfitPrice = ""
    var stopLossPrice = ""
    var triggerPrice = ""
    var triggerDirection = ""
    /**
     * All 26 parameters are Strings and follow the field declaration order. A call with two
     * arguments swapped still compiles and silently puts a value in the wrong field, so named
     * arguments are the way to keep them straight. Calling it again replaces every field,
     * including with empty strings.
     */
    fun setData(
        orderId: String,
        instrumentId: String,
        instrumentName: String,
        orderVolume: String,
        tradeVolume: String,
        orderType: String,
        orderTypeName: String,
        orderPriceType: String,
        orderPriceTypeName: String,
        combOffsetFlag: String,
        combOffsetFlagName: String,
        direction: String,
        directionName: String,
        lever: String,
        limitPrice: String,
        orderStatus: String,
        orderStatusName: String,
        orderSum: String,
        createTime: String,
        fee: String,
        turnover: String,
        updateTime: String,
        stopProfitPrice: String,
        stopLossPrice: String,
        triggerPrice: String,
        triggerDirection: String
    ){
        this.orderId = orderId
        this.instrumentId = instrumentId
        this.instrumentName = instrumentName
        this.orderVolume = orderVolume
        this.tradeVolume = tradeVolume
        this.orderType = orderType
        this.orderTypeName = orderTypeName
        this.orderPriceType = orderPriceType
        this.orderPriceTypeName = orderPriceTypeName
        this.combOffsetFlag = combOffsetFlag
        this.combOffsetFlagName = combOffsetFlagName
        this.direction = direction
        this.directionName = directionName
        this.lever = lever
        this.limitPrice = limitPrice
        this.orderStatus = orderStatus
        this.orderStatusName = orderStatusName
        this.orderSum = orderSum
        this.createTime = createTime
        this.fee = fee
        this.turnover = turnover
        this.updateTime = updateTime
        this.stopProfitPrice = stopProfitPrice
        this.stopLossPrice = stopLossPrice
        this.triggerPrice = triggerPrice
        this.triggerDirection = triggerDirection
    }
}
