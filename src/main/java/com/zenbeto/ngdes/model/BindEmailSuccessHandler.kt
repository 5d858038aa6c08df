package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * Implements the callback function type so it can be passed to NetUtil.checkSuccess. Clears progress,
 * signals the bind, then shows the message.
 */
internal class BindEmailSuccessHandler (private val viewModel: PersonalVerificationPhoneOrMailboxViewModel) : (DetailDataResult<Any>?, String) -> Unit {
    override fun invoke(value: DetailDataResult<Any>?, msg: String) {
        viewModel.progressUpdate.postValue(false)
        viewModel.bindEmailUpdate.postValue(true)
        ToastUtil.showMessage(msg)
    }
}
