/*
 * Holds a user's login session and profile data, with each field nullable and defaulting to an
 * empty string, false or -1. Two methods build masked display forms of the phone and email fields,
 * and a third turns the numeric open-account code into a Boolean; none of them changes any field.
 */
package com.zenbeto.ngdes.bean

/**
 * 登录信息
 */
data class LoginBean(
    val randomId: String? = "",
    val randomCode: String? = "",
    val token: String? = "",
    val transactionToken: String? = "",
    val hasLoginChange: Boolean? = false,
    val isOtcMerchant: Boolean? = false,
    val authorityMask: String? = "",
    val realName: String? = "",
    var clientName: String? = "",
    val memberId: String? = "",
    val userId: String? = "",
    val clientId: String? = "",
    val merchantId: Long? = -1,
    val hasBindPhone: Boolean? = false,
    val hasBindGoogleCode: Boolean? = false,
    val email: String? = "",
    val phone: String? = "",
    val googleCodeKey: String? = "",
    val phoneArea: String? = "",
    val isOpenAccount: Int? = -1,
    val recommendCode: String? = "",
    val recommendUrl: String? = "",
    val identifiedCardNo: String? = "",
    val identifiedCardType: String? = "",
    val isBindAssetPassword: Boolean? = false,//是否绑定了资产密码
    val kycLevel: Int? = -1,//用户的实名认证的状态
    val userSource: String? = "",
    val validDate: String? = "",
    val authUnit: String? = "",
    val cardType: String? = "",
    val language: String? = "",
) {
    /**
     * 获取隐藏的手机号
     */
    fun getMaskPhone(): String {
        // Stays empty when phone is null or empty, and any exception also leaves it empty.
        var maskPhone = ""
        try {
            phone?.let { phone ->
                if (phone.isNotEmpty()) {
                    // Past seven chars, the first three are kept, indices 3 to 7 become "***", and
                    // the rest stays: "13812345678" gives "138***678".
                    if (phone.length > 7) {
                        maskPhone = "${
                            phone.subSequence(0, 3).toString()
                        }***${phone.subSequence(8, phone.length).toString()}"
                    } else if (phone.length > 4) {
                        // Five to seven chars keep the first two chars and everything from index
                        // 4: "12345" gives "12**5".
                        maskPhone = "${
                            phone.subSequence(0, 2).toString()
                        }**${phone.subSequence(4, phone.length).toString()}"
                    } else {
                        maskPhone = phone
                    }
                }
            }
        } catch (e: Exception) {

        }
        return maskPhone
    }

    /**
     * 获取隐藏的邮箱账号
     */
    fun getMaskEmail(): String {
        // Stays empty when email is null or empty; an address without "@" is returned unchanged.
        var maskEmail = ""
        try {
            email?.let { email ->
                if (email.isNotEmpty()) {
                    if (email.contains("@")) {
                        val emailSplit = email.split("@")
                        var emailPre = emailSplit[0]
                        // A local part longer than three chars keeps its first three plus "***"; a
                        // shorter one stays whole.
                        emailPre = if (emailPre.length > 3) {
                            "${emailPre.subSequence(0, 3).toString()}***"
                        } else {
                            emailPre
                        }
                        emailPre += "@"
                        var emailSuffix = ""
                        // Only the text between the first and any second "@" is kept as the
                        // domain.
                        emailSuffix = emailSplit[1]
                        if (emailSuffix.contains(".")) {
                            val suffixSplit = emailSuffix.split(".", limit = 2)
                            val suffixPre = suffixSplit[0]
                            var xing = ""
                            for (i in 0..suffixPre.length - 1) {
                                xing += "*"
                            }
                            emailSuffix = "$xing.${suffixSplit[1]}"
                        }
                        maskEmail = "$emailPre$emailSuffix"
                    } else {
                        maskEmail = email
                    }
                }
            }
        } catch (e: Exception) {

        }
        return maskEmail
    }

    //判断isOpenAccount是否为0
    fun isAccountOpened(): Boolean {
        // Null and the default -1 both give false.
        return isOpenAccount == 0
    }
}
