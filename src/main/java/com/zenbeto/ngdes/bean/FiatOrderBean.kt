/*
 * Holds one fiat order record as a mutable, serializable data class, keeping most values,
 * including price, volume and times, as strings.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Every property is a String, Long or Boolean, so Java serialization works; the generated equals,
 * hashCode and copy cover all constructor properties.
 */
data class FiatOrderBean(
    var buyer: Boolean,
    var cancelTime: String,
    var coStringype: String,
    var entrustmentId: String,
    var expireSeconds: String,
    var legalCurrency: String,
    var merchantId: String,
    var merchantMobile: String,
    var merchantNickname: String,
    var merchantRealName: String,
    var orderNo: String,
    var orderTime: String,
    var otcOrderId: Long,
    var payTime: String,
    var payment: String,
    var price: String,
    var refCode: String,
    var releaseTime: String,
    var status: String,
    var statusName: String,
    var tradeDirection: String,
    var tradeDirectionName: String,
    var turnover: String,
    var volume: String
) : Serializable
