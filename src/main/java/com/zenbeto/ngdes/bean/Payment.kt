/*
 * Serializable set of three optional payment beans: bank card, wechat and alipay.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class Payment(
    val bankCard: PaymentBean?,
    val wechat: PaymentBean?,
    val alipay: PaymentBean?
) : Serializable
