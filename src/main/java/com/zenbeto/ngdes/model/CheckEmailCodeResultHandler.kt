/*
 * Handles an email-code check result by clearing progress and then letting NetUtil.checkSuccess
 * choose a callback.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

class CheckEmailCodeResultHandler(private val viewModel: PersonalVerificationPhoneOrMailboxViewModel) {
    fun handle(result: DetailDataResult<Any>) {
        // Progress is cleared before checkSuccess runs, so both outcomes stop it. The first
        // callback sets checkEmailCodeUpdate, and the second only toasts.
        viewModel.progressUpdate.postValue(false)
        NetUtil.checkSuccess(result,
            { _, _ ->
                viewModel.checkEmailCodeUpdate.postValue(true)
            },
            { _, msg ->
                ToastUtil.showMessage(msg)
            })
    }
}
