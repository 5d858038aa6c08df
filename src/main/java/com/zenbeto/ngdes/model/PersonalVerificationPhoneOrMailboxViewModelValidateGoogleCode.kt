/*
 * Handles a Google code check result: clears the progress flag, then posts the success flag, or on
 * failure posts the error flag and toasts the message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

// 谷歌验证
internal fun PersonalVerificationPhoneOrMailboxViewModel.onValidateGoogleCodeResult(result: DetailDataResult<*>) {
    progressUpdate.postValue(false)
    NetUtil.checkSuccess(result, { _, _ ->
        validateGoogleCodeUpdate.postValue(true)
    }, { _, msg ->
        validateGoogleCodeErrorUpdate.postValue(true)
        ToastUtil.showMessage(msg)
    })
}
