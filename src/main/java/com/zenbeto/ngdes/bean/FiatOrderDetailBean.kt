/*
 * Holds the details of one fiat order as a plain data class, with nested PaymentBean and
 * ProcessInfo values; it has no logic of its own.
 */
package com.zenbeto.ngdes.bean

/**
 * Every property is a mutable var, so the generated equals, hashCode and copy reflect the values
 * at call time; cancelTime and releaseTime are typed Any, so callers must cast them before using
 * them as a specific type.
 */
data class FiatOrderDetailBean(
    var buyer: Boolean,
    var cancelTime: Any,
    var coLongype: String,
    var completeOrders: Long,
    var entrustmentId: Long,
    var expireSeconds: Long,
    var legalCurrency: String,
    var merchantId: Long,
    var merchantMobile: String,
    var merchantNickname: String,
    var merchantRealName: String,
    var orderNo: String,
    var orderTime: String,
    var otcOrderId: Long,
    var payTime: String,
    var payment: PaymentBean,
    var price: Double,
    var processInfo: List<ProcessInfo>,
    var refCode: String,
    var releaseTime: Any,
    var status: String,
    var statusName: String,
    var tradeDirection: String,
    var tradeDirectionName: String,
    var turnover: Double,
    var volume: Double
)
