/*
 * Sends a response object to a success or error callback based on its Result code, with "0"
 * meaning success.
 */
package com.zenbeto.ngdes

import com.zenbeto.ngdes.apis.network.Result

object NetUtil {
    val SUCCESS = "0"

    val REGISTERED_PHONE = "2076" //该手机号码已被注册
    val REGISTERED_EMAIL = "2031" //该邮箱已被注册

    /**
     * A null res, or a res that is not a Result, reaches error with a null body and the localized
     * tips_fail_access text; a null message becomes an empty string.
     */
    fun <T> checkSuccess(res: T?, success: (T?, String) -> Unit, error: ((T?, String) -> Unit)? = null) {
        try {
            if (res != null) {
                val temp = res as Result
                if (temp.code == SUCCESS) {
                    // Exceptions thrown by success are passed on to error.
                    try {
                        success(res, temp.message ?: "")
                    } catch (e: Exception) {
                        error?.run { this(res, temp.message ?: "") }
                    }
                } else {
                    // For example, code "2076" lands here and error receives the response with its
                    // message.
                    error?.run { this(res, temp.message ?: "") }
                }
            } else {
                if (error != null) error((null), (NgdesApplication.instance
                        as NgdesApplication).resources.getString(R.string.tips_fail_access))
            }
        } catch (e: Exception) {
            // Also reached when the error callback itself throws; a second failure falls back to
            // the null-body call below.
            try {
                error?.run {
                    val temp = res as Result
                    error(res, temp.message ?: "")
                }
            } catch (e: Exception) {
                if (error != null) error((null), (NgdesApplication.instance
                        as NgdesApplication).resources.getString(R.string.tips_fail_access))
            }
        }
    }
}
