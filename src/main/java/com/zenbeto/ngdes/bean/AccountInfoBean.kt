/*
 * Holds one account's profile, credentials and security settings as immutable strings, ints and
 * booleans, and derives yes/no and state answers from them on each read. Flags such as openPhone,
 * openEmail and openGoogle are treated as on only when they equal 1, and string flags such as flag
 * and isOTDiscount only when they equal "1". The three state getters combine whether a contact
 * value is present with its open flag to give 0, 1 or 2. Equality and hashing are written out by
 * hand over the constructor properties, while the properties declared in the body are left out of
 * both.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

/**
 * Every parameter has a default, so a bean can be built with any subset of fields. Strings default
 * to empty and tag and accountType default to -1. Only identifiedCardNo and country may be null.
 * Because equals and hashCode are overridden by hand, any new constructor parameter must be added
 * to both.
 */
data class AccountInfoBean(
    val clientId: String = "",
    val isRealName: Int = 0,
    val token: String = "",
    val transactionToken: String = "",
    val transactionPwd: String = "",
    val pwd: String = "",
    val isBindAssetPassword: Int = 0,
    val email: String = "",
    val validateCode: String = "",
    val headImage: String = "",
    val phone: String = "",
    val phoneArea: String = "",
    val mobileArea: String = "",
    val maskPhone: String = "",
    val maskEmail: String = "",
    val memberId: String = "",
    val tag: Int = -1,
    var clientName: String = "",
    val identifiedCardType: String = "",

    //身份证号码
    val identifiedCardNo: String? = null,

    val recommendCode: String = "",
    val used: String = "",
    val recommendUrl: String = "",
    val flag: String = "",
    val ip: String = "",
    val equipId: String = "",
    val googleCodeKey: String = "",
    val antiFishingCode: String = "",
    val source: String = "",
    val isOTDiscount: String = "",
    val timestamp: String = "",
    val varKey: String = "",
    val privateKey: String = "",
    val language: String = "",
    val cardType: String = "",
    val authUnit: String = "",
    val validDate: String = "",
    val userSource: String = "",
    val openPhone: Int = 0,
    val openEmail: Int = 0,
    val openGoogle: Int = 0,
    val realName: String = "",
    val userId: String = "",
    val hasOpenAccount: Boolean = false,
    val merchantId: Long = 0,
    val isOtcMerchant: Boolean = false,
    val kycLevel: Int = 0,
    val isOpenAccount: Int = 0,
    val safetyLevel: Int = 0,
    val latestLoginTime: String = "",
    val accountId: String = "",
    val loginKey: String = "",
    val accountType: Int = -1,
    val operationForbid: Boolean = false,
    val country: String? = null
) : Serializable {
    /**
     * 是否已绑定资金密码(0:否，1:是 )
     */
    var hasBindAssetPassword: Boolean = false
        get() = isBindAssetPassword == 1

    //手机
    val phoneClose = 0
    // The state constants are ordinary per-instance properties rather than companion constants, so
    // callers read them through an instance, for example bean.phoneBound.
    val phoneOpen = 1
    val phoneBound = 2

    //邮箱
    val emailClose = 0
    val emailOpen = 1
    val emailBound = 2


    //谷歌
    val googleClose = 0
    val googleOpen = 1
    val googleBound = 2

    /**
     * 手机安全状态
     */
    var phoneState: Int = -1

        get() = if (phone.isEmpty()) {
            // An empty phone string yields the closed state whatever openPhone holds, so phone ""
            // with openPhone 1 still gives 0.
            phoneClose
        } else {
            // A non-empty phone gives 1 only when openPhone is exactly 1; 0, 2 or any other value
            // gives 2. The getter never reads the backing field that starts at -1.
            if (openPhone == 1) phoneOpen else phoneBound
        }

    /**
     * 邮箱安全状态
     */
     var emailState: Int = -1

        get() = if (email.isEmpty()) {
            // This follows the phone rule but keys on email and openEmail: an empty email gives 0,
            // otherwise openEmail 1 gives 1 and anything else gives 2.
            emailClose
        } else {
            if (openEmail == 1) emailOpen else emailBound
        }

    /**
     * 谷歌安全状态
     */
        var googleState: Int = -1

        get() = if (googleCodeKey.isEmpty()) {
            // Presence here is judged by googleCodeKey being non-empty, not by openGoogle, so a
            // set key with openGoogle 0 yields 2.
            googleClose
        } else {
            if (openGoogle == 1) googleOpen else googleBound
        }

    /**
     * 是否护照认证
     */
    val isPassportUser: Boolean
        get() = "6" == cardType

    /**
     * 是否身份证认证
     */
    val isIdentidiedCardUser: Boolean
        get() = "1" == cardType

    /**
     * 判断是开通过账户
     */
    val isAccountOpened: Boolean
        get() = clientId.isNotEmpty()

    // Only the exact string "1" enables this; "", "0" or "true" all return false.
    fun isOTDiscountEnabled(): Boolean {
        return isOTDiscount == "1"
    }


    // This reads only openGoogle and ignores googleCodeKey, so it can be true while googleState
    // reports 0 for an empty key.
    val isBindGoogleCode: Boolean
        get() = openGoogle == 1


    /**
     * 是否绑定了手机
     */
    val isBindPhone: Boolean
        get() = openPhone == 1


    /**
     * 是否绑定了邮箱
     */
    val isBindEmail: Boolean
        get() = openEmail == 1

    /**
     * 判断是否绑定了手机、谷歌验证码或邮箱
     */
    val isBindPhoneOrGoogleCode: Boolean
        get() = isBindPhone || isBindGoogleCode || isBindEmail

    /**
     * 判断是否绑定了手机、谷歌验证码或邮箱
     */
    val isBindAllVerify: Boolean
        get() = isBindPhone || isBindGoogleCode || isBindEmail

    /**
     * 是否设置资产密码
     */
    val isSetAssetPass: Boolean
        get() = isBindAssetPassword == 1

    /**
     * 是否跨设备
     *
     * @return `true`：是；`false`：否
     */
    fun isDifferentMachine(): Boolean {
        // Only the exact string "1" counts as a different device, so the default empty flag
        // returns false.
        return flag == "1"
    }

    // Body properties such as phoneState and isBindPhone are computed from the compared fields, so
    // leaving them out does not change the result.
    override fun equals(other: Any?): Boolean {
        // A reference to the same object is equal without comparing any fields.
        if (this === other) return true
        // This returns false for null and for any other type, which keeps the field reads below
        // safe.
        if (other !is AccountInfoBean) return false

        // Every constructor property is compared with ==, which for the nullable identifiedCardNo
        // and country treats two nulls as equal. Secrets such as pwd, token and privateKey take
        // part, so copies that differ only in a token are unequal.
        return clientId == other.clientId &&
                isRealName == other.isRealName &&
                token == other.token &&
                transactionToken == other.transactionToken &&
                transactionPwd == other.transactionPwd &&
                pwd == other.pwd &&
                isBindAssetPassword == other.isBindAssetPassword &&
                email == other.email &&
                validateCode == other.validateCode &&
                headImage == other.headImage &&
                phone == other.phone &&
                phoneArea == other.phoneArea &&
                mobileArea == other.mobileArea &&
                maskPhone == other.maskPhone &&
                maskEmail == other.maskEmail &&
                memberId == other.memberId &&
                tag == other.tag &&
                clientName == other.clientName &&
                identifiedCardType == other.identifiedCardType &&
                identifiedCardNo == other.identifiedCardNo &&
                recommendCode == other.recommendCode &&
                used == other.used &&
                recommendUrl == other.recommendUrl &&
                flag == other.flag &&
                ip == other.ip &&
                equipId == other.equipId &&
                googleCodeKey == other.googleCodeKey &&
                antiFishingCode == other.antiFishingCode &&
                source == other.source &&
                isOTDiscount == other.isOTDiscount &&
                timestamp == other.timestamp &&
                varKey == other.varKey &&
                privateKey == other.privateKey &&
                language == other.language &&
                cardType == other.cardType &&
                authUnit == other.authUnit &&
                validDate == other.validDate &&
                userSource == other.userSource &&
                openPhone == other.openPhone &&
                openEmail == other.openEmail &&
                openGoogle == other.openGoogle &&
                realName == other.realName &&
                userId == other.userId &&
                hasOpenAccount == other.hasOpenAccount &&
                merchantId == other.merchantId &&
                isOtcMerchant == other.isOtcMerchant &&
                kycLevel == other.kycLevel &&
                isOpenAccount == other.isOpenAccount &&
                safetyLevel == other.safetyLevel &&
                latestLoginTime == other.latestLoginTime &&
                accountId == other.accountId &&
                loginKey == other.loginKey &&
                accountType == other.accountType &&
                operationForbid == other.operationForbid &&
                country == other.country
    }

    // The same fields as equals are folded in the same order, each step being result = 31 * result
    // + fieldHash, so objects that are equal produce the same hash. Arithmetic wraps silently on
    // Int overflow.
    override fun hashCode(): Int {
        var result = clientId.hashCode()
        // Int fields are added as their raw value, so a value of 0 adds nothing beyond the
        // multiply.
        result = 31 * result + isRealName
        result = 31 * result + token.hashCode()
        result = 31 * result + transactionToken.hashCode()
        result = 31 * result + transactionPwd.hashCode()
        result = 31 * result + pwd.hashCode()
        result = 31 * result + isBindAssetPassword
        result = 31 * result + email.hashCode()
        result = 31 * result + validateCode.hashCode()
        result = 31 * result + headImage.hashCode()
        result = 31 * result + phone.hashCode()
        result = 31 * result + phoneArea.hashCode()
        result = 31 * result + mobileArea.hashCode()
        result = 31 * result + maskPhone.hashCode()
        result = 31 * result + maskEmail.hashCode()
        result = 31 * result + memberId.hashCode()
        result = 31 * result + tag
        // clientName is the only var among the hashed properties, so changing it after the bean is
        // placed in a hash-based set or map key changes its hash.
        result = 31 * result + clientName.hashCode()
        result = 31 * result + identifiedCardType.hashCode()
        // A null identifiedCardNo contributes 0, the same as a string whose hashCode is 0.
        result = 31 * result + (identifiedCardNo?.hashCode() ?: 0)
        result = 31 * result + recommendCode.hashCode()
        result = 31 * result + used.hashCode()
        result = 31 * result + recommendUrl.hashCode()
        result = 31 * result + flag.hashCode()
        result = 31 * result + ip.hashCode()
        result = 31 * result + equipId.hashCode()
        result = 31 * result + googleCodeKey.hashCode()
        result = 31 * result + antiFishingCode.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + isOTDiscount.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + varKey.hashCode()
        result = 31 * result + privateKey.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + cardType.hashCode()
        result = 31 * result + authUnit.hashCode()
        result = 31 * result + validDate.hashCode()
        result = 31 * result + userSource.hashCode()
        result = 31 * result + openPhone
        result = 31 * result + openEmail
        result = 31 * result + openGoogle
        result = 31 * result + realName.hashCode()
        result = 31 * result + userId.hashCode()
        // Booleans contribute 1 for true and 0 for false, matching the 1231/1237-free encoding
        // used for operationForbid below.
        result = 31 * result + (if (hasOpenAccount) 1 else 0)
        // merchantId is a Long, so its hashCode folds the high and low 32 bits into one Int before
        // it is added.
        result = 31 * result + merchantId.hashCode()
        result = 31 * result + (if (isOtcMerchant) 1 else 0)
        result = 31 * result + kycLevel
        result = 31 * result + isOpenAccount
        result = 31 * result + safetyLevel
        result = 31 * result + latestLoginTime.hashCode()
        result = 31 * result + accountId.hashCode()
        result = 31 * result + loginKey.hashCode()
        result = 31 * result + accountType
        result = 31 * result + (if (operationForbid) 1 else 0)
        // A null country contributes 0. Two default-built beans therefore hash alike, and they are
        // also equal.
        result = 31 * result + (country?.hashCode() ?: 0)
        // The final accumulated value is returned unchanged, with no masking or rehashing.
        return result
    }

}
