/*
 * Failure callback for sending an SMS code: it toasts msg and ignores the result, which may be
 * null.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * 手机验证:发送手机验证码失败
 * 1.提示错误文案
 */
internal object SendSmsFailure : (DetailDataResult<Any>?, String) -> Unit {
    override fun invoke(result: DetailDataResult<Any>?, msg: String) {
        ToastUtil.showMessage(msg)
    }
}
