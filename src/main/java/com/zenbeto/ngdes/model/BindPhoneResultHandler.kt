/*
 * Passes a bind-phone DetailDataResult through NetUtil.checkSuccess into the shared view model's
 * flags. Both callbacks toast the returned message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

class BindPhoneResultHandler(private val viewModel: PersonalVerificationPhoneOrMailboxViewModel) {
    fun handle(result: DetailDataResult<Any>) {
        NetUtil.checkSuccess(result,
            { _, msg ->
                viewModel.progressUpdate.postValue(false)
                // Only the first callback posts to progressUpdate; the second sets just
                // bindPhoneErrorUpdate.
                viewModel.bindPhoneUpdate.postValue(true)
                ToastUtil.showMessage(msg)
            },
            { _, msg ->
                viewModel.bindPhoneErrorUpdate.postValue(true)
                ToastUtil.showMessage(msg)
            })
    }
}
