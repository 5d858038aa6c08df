/*
 * Success callback for sending an email code: it toasts the returned msg and ignores the result,
 * which may be null.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * 邮箱验证:发送邮箱验证码成功
 * 1.提示返回文案
 */
internal object SendEmailSuccess : (DetailDataResult<Any>?, String) -> Unit {
    override fun invoke(result: DetailDataResult<Any>?, msg: String) {
        ToastUtil.showMessage(msg)
    }
}
