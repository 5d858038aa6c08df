/*
 * Base response holding code, message and businessNo, with predicates that compare code to the
 * status constants. Each check is a plain string equality, so a null or unlisted code makes every
 * predicate false. needSignin groups five token and user codes into one test for the need to log
 * in again.
 */
package com.zenbeto.ngdes.apis.network

/**
 * All three fields are nullable, and omitted arguments fall back to the empty-string defaults.
 */
open class Result(val code:String? = "", val message: String? = "", val businessNo: String? = "") {
    companion object{
        const val STATE_SUCCESS = "0"
        const val STATE_TOKEN_EXPIRE = "30001"
        const val STATE_TOKEN_OUT_OF_PERIOD = "1024"

        //无效用户
        const val STATE_USER_NOT_EXIST = "2003"

        //token不正确
        const val STATE_TOKEN_EXCEPTION = "2047"

        //token为空
        const val STATE_TOKEN_IS_EMPTY = "1006"

        //钱包token不可用
        const val STATE_WALLET_TOKEN_UNAVAILABLE = "2039"

        //出币需要达到指定认证级别
        const val OUT_COIN_AUTH_LEVEL = "5004"

        //出币会员等级过低
        const val OUT_COIN_MEMBER_LEVEL_LOW = "5009"

        // dapp链接错误
        const val PRO_CAN_NOT_FOUND = "3006"
    }

    /**
     * Codes must match exactly as strings, so "0" succeeds while "00" or null does not.
     */
    fun success(): Boolean = STATE_SUCCESS == code

    //需要重新登录的错误码
    fun needSignin(): Boolean = arrayOf(
        STATE_TOKEN_EXPIRE,
        STATE_TOKEN_OUT_OF_PERIOD,
        STATE_TOKEN_EXCEPTION,
        STATE_USER_NOT_EXIST,
        STATE_TOKEN_IS_EMPTY
    ).contains(code)

    //钱包token不可用
    val isTokenUnavailable: Boolean
        get() = STATE_WALLET_TOKEN_UNAVAILABLE == code

    //出币需要达到指定认证级别
    fun needUpdateKycLevel(): Boolean = OUT_COIN_AUTH_LEVEL == code

    //出币超过最大数量
    fun exceedMaxNumberOfOutCoin(): Boolean = OUT_COIN_MEMBER_LEVEL_LOW == code

    // dapp链接错误
    fun proCanNotFound(): Boolean = PRO_CAN_NOT_FOUND==code
}
