/*
 * Passes a bind-Google-code DetailDataResult to NetUtil.checkSuccess and sets flags on the shared
 * view model. Each callback shows the returned message as a toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

class BindGoogleCodeResultHandler(private val viewModel: PersonalVerificationPhoneOrMailboxViewModel) {
    fun handle(result: DetailDataResult<Any>) {
        NetUtil.checkSuccess(result,
            { _, msg ->
                viewModel.progressUpdate.postValue(false)
                viewModel.bindGoogleUpdate.postValue(true)
                ToastUtil.showMessage(msg)
            },
            { _, msg ->
                viewModel.bindGoogleErrorUpdate.postValue(true)
                // The second callback raises bindGoogleErrorUpdate but posts nothing to
                // progressUpdate, so progress keeps its previous value.
                ToastUtil.showMessage(msg)
            })
    }
}
