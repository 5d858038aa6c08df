/*
 * Filters for one order query; OrderViewModel sends each field as a request parameter, with null
 * ones as empty strings.
 */
package com.zenbeto.ngdes.otc

import java.math.BigDecimal

data class OrderCondition(
    /**
     * 币种
     */
    val coin: String,
    val direction: String,
    /**
     * 法币货币类型
     */
    val legalCurrency: String?,
    /**
     * 支付方式
     */
    val payments: String?,
    /**
     * 成交额
     */
    val amount: BigDecimal?


)
