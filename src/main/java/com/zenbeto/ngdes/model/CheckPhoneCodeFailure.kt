/*
 * Failure callback for the phone-code check: it toasts msg and ignores the result, which may be
 * null.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * 检查手机验证码失败
 */
internal object CheckPhoneCodeFailure : (DetailDataResult<Any>?, String) -> Unit {
    override fun invoke(result: DetailDataResult<Any>?, msg: String) {
        ToastUtil.showMessage(msg)
    }
}
