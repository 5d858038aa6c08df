/*
 * Passes a bind-email DetailDataResult through NetUtil.checkSuccess and writes the outcome into
 * the shared view model's LiveData flags. Both callbacks toast the returned message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

class BindEmailResultHandler(private val viewModel: PersonalVerificationPhoneOrMailboxViewModel) {
    fun handle(result: DetailDataResult<Any>) {
        NetUtil.checkSuccess(result,
            { _, msg ->
                viewModel.progressUpdate.postValue(false)
                // The first callback clears progress and sets bindEmailUpdate; postValue lets
                // handle run off the main thread.
                viewModel.bindEmailUpdate.postValue(true)
                ToastUtil.showMessage(msg)
            },
            { _, msg ->
                viewModel.bindEmailErrorUpdate.postValue(true)
                ToastUtil.showMessage(msg)
            })
    }
}
