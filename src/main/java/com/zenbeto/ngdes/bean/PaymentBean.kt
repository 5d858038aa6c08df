/*
 * Holds one payment method's account, bank and owner fields, plus verification codes, as a value
 * object that Java serialization can write.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Only paymentName and paymentType have no defaults, so every constructor call must supply them;
 * the nullable strings default to empty, not null.
 */
data class PaymentBean(
    val userId: String? = "",
    val clientId: String? = "",
    val memberId: String? = "",
    val perpAccountId: String? = "",
    val participantId: String? = "",
    val platformCode: String? = "",
    val boundPhone: Boolean = false,
    val kycLevel: Int = 0,
    val validateSms: String? = "",
    val googleCode: String? = "",
    val name: String? = "",
    val account: String? = "",
    val qrPicUrl: String? = "",
    val paymentId: Long = 0,
    val paymentName: String,
    val paymentType: String,
    val status: String? = "",
    val bankCode: String? = "",
    val bankName: String? = "",
    val branchName: String? = "",
    val cardNo: String? = "",
    val detail: String? = ""
) : Serializable {
}
