/*
 * Failure callback for Google code validation: it sets the error flag on the owning action's model
 * and then toasts msg; the result, which may be null, is unused.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * Google验证码:校验Google验证码失败
 * 1.校验Google验证码错误待更新为true
 * 2.提示错误文案
 */
internal class ValidateGoogleCodeFailure(
    private val owner: ValidateGoogleCodeAction
) : (DetailDataResult<Any>?, String) -> Unit {
    /**
     * postValue lets this run off the main thread; observers see the flag later, on the main
     * thread.
     */
    override fun invoke(result: DetailDataResult<Any>?, msg: String) {
        // 1.校验Google验证码错误待更新为true
        owner.model.validateGoogleCodeErrorUpdate.postValue(true)
        // 2.提示错误文案
        ToastUtil.showMessage(msg)
    }
}
