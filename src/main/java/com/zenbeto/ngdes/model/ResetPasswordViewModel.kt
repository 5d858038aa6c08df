/*
 * Submits a password reset. resetPassword sends the account, the verification code and both
 * password fields through dispatchHttpResponseNew, with each password run through md5 and then
 * sha256 with the account as argument. progressUpdate goes true before the call and false in both
 * callbacks. resetPasswordUpdate becomes true only on success.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.md5
import com.zenbeto.ngdes.utils.sha256

class ResetPasswordViewModel : BaseViewModel() {
    val resetPasswordUpdate by lazy { MutableLiveData(false) }

    val progressUpdate by lazy { MutableLiveData(false) }

    fun resetPassword(account : String, newPassword :  String, confirmPassword : String, verificationCode : String){
        progressUpdate.postValue(true)
        // Both password fields are hashed the same way and sent separately, so no comparison
        // between them happens here.
        dispatchHttpResponseNew(HttpService.mHttpApi.resetPassWord(
            mapOf(
                "businessType" to HttpAPI.BusinessTypeEnum.FINDLOGINPASS.flag,
                "accountId" to account,
                "validateCode" to  verificationCode,
                "passWord" to newPassword.md5().sha256(account),
                "comfirmPassWord" to confirmPassword.md5().sha256(account)
            )),
            error = {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)},
            success = {
                progressUpdate.postValue(false)
                resetPasswordUpdate.postValue(true)
            })
    }
}
