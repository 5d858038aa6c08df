/*
 * Handles the phone-code check response on the owning view model. It first hides progress, then
 * passes the result to NetUtil.checkSuccess with a success callback that can reach the model and a
 * failure callback that only toasts.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult

/**
 * 检查手机验证码操作
 * 1.关闭进度条
 */
internal class CheckPhoneCodeAction(
    internal val model: PersonalVerificationPhoneOrMailboxViewModel
) : suspend (DetailDataResult<Any>) -> Unit {
    override suspend fun invoke(result: DetailDataResult<Any>) {
        // This is posted before checkSuccess runs, so progress is cleared whichever branch
        // follows; postValue also works off the main thread.
        model.progressUpdate.postValue(false)
        // A new success callback is built per call around this action, because that callback reads
        // model through it.
        NetUtil.checkSuccess(result, CheckPhoneCodeSuccess(this), CheckPhoneCodeFailure)
    }
}
