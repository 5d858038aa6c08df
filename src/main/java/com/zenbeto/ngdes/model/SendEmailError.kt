/*
 * Error callback for sending an email code: it shows the error text as a toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil

/**
 * 邮箱验证:发送邮箱验证码错误
 * 1.提示错误文案
 */
internal object SendEmailError : (String) -> Unit {
    override fun invoke(error: String) {
        ToastUtil.showMessage(error)
    }
}
