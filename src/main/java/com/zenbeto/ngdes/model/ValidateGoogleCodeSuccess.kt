/*
 * Success callback for Google code validation: it posts true to validateGoogleCodeUpdate on the
 * owning action's model and then toasts msg, leaving the result unused.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * Google验证码:校验Google验证码成功
 * 更新校验Google验证码待更新为true
 */
internal class ValidateGoogleCodeSuccess(
    private val owner: ValidateGoogleCodeAction
) : (DetailDataResult<Any>?, String) -> Unit {
    override fun invoke(result: DetailDataResult<Any>?, msg: String) {
        // 更新校验Google验证码待更新为true
        owner.model.validateGoogleCodeUpdate.postValue(true)
        // The server message is shown as well, after the flag is posted.
        ToastUtil.showMessage(msg)
    }
}
