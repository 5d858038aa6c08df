/*
 * Callback taking a result and a message: it flags the email bind as failed on the view model,
 * then shows the message as a toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

internal class BindEmailErrorHandler(private val viewModel: PersonalVerificationPhoneOrMailboxViewModel) : (DetailDataResult<Any>?, String) -> Unit {
    override fun invoke(value: DetailDataResult<Any>?, msg: String) {
        viewModel.bindEmailErrorUpdate.postValue(true)
        ToastUtil.showMessage(msg)
    }
}
