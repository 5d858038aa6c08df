/*
 * Runs a captcha check and reports its outcome to a callback as one of the companion codes. Each
 * call builds a fresh configuration and re-initialises the shared Captcha instance.
 */
package com.zenbeto.ngdes.utils

import android.content.Context
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener

/**
 * 人机验证
 */
class ControlUtil {
    companion object {
        const val SUCCESS = 0
        const val CLOSE = 1
        const val FAIL = 2

        private const val CAPTCHA_ID = "YOUR_CAPTCHA_ID"
    }

    /**
     * Shows the captcha; block gets SUCCESS with the token the server checks, or FAIL with the
     * message.
     */
    fun startVerification(context: Context, block: (Int, String) -> Unit) {
        val configuration = CaptchaConfiguration.Builder()
            .captchaId(CAPTCHA_ID)
            .listener(object : CaptchaListener {
                override fun onValidate(result: String?, validate: String?, msg: String?) {
                    // Success needs result "true" and a non-empty token. Otherwise block gets FAIL
                    // with msg, or "" when msg is null. CLOSE is never sent here.
                    if (result == "true" && !validate.isNullOrEmpty()) block(SUCCESS, validate) else block(FAIL, msg ?: "")
                }
            })
            .build(context)
        Captcha.getInstance().init(configuration).validate()
    }
}
