/*
 * Failure callback for sending an email code: it toasts msg and ignores the result, which may be
 * null.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * 邮箱验证:发送邮箱验证码失败
 * 1.提示错误文案
 */
internal object SendEmailFailure : (DetailDataResult<Any>?, String) -> Unit {
    override fun invoke(result: DetailDataResult<Any>?, msg: String) {
        ToastUtil.showMessage(msg)
    }
}
