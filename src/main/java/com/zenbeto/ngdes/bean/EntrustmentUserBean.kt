/*
 * Carries one user's session and account details as a Serializable value. The ids, token, expiry
 * and secret are nullable strings, the boolean flags default to false, and kycLevel defaults to 0.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class EntrustmentUserBean(
    val userId: String?,
    val clientId: String?,
    val memberId: String?,
    val perpAccountId: String?,
    val participantId: String?,
    val tokenExpireTimestamp: String?,
    val hintMessage: String?,
    val boundPhone: Boolean = false,
    val merchantId: String?,
    val kycLevel: Int = 0,
    val token: String?,
    val hasBindGoogleCode: Boolean = false,
    val signSecret: String?
) : Serializable {
}
