/*
 * Checks whether an account can be registered, in e-mail or phone mode as held by mailOrPhone.
 * checkAccountLegitimacy builds the request from that mode, sends it with dispatchHttpResponse,
 * and turns the response code into LiveData flags the UI observes. progressUpdate is set true
 * before the request and false again on both the error and the response path.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class RegisterViewModel : BaseViewModel() {
    val mailOrPhone by lazy { MutableLiveData(false) }

    val registerUpdate by lazy { MutableLiveData(false) }
    val checkAccountLegitimacyUpdate by lazy { MutableLiveData(false) }
    val alreadyRegisteredUpdate by lazy { MutableLiveData(false) }

    val progressUpdate by lazy { MutableLiveData(false) }

    /**
     * Uses postValue, so the new mode is applied later on the main thread, and isMailOrPhone
     * called right after may still return the previous value.
     */
    fun selectMailOrPhone(isMailOrPhone: Boolean){
        mailOrPhone.postValue(isMailOrPhone)
    }

    // true selects e-mail registration, false selects phone registration
    fun isMailOrPhone(): Boolean {
        return mailOrPhone.value!!
    }

    fun checkAccountLegitimacy(account : String, countryCode: String) {
        progressUpdate.postValue(true)
        // E-mail mode sends regKind 1 and ignores countryCode, while phone mode sends regKind 2
        // with mobileArea set to countryCode.
        val map = if (isMailOrPhone())
            mapOf(
                "email" to account,
                "regKind" to "1"
            )
        else
            mapOf(
                "mobile" to account,
                "mobileArea" to countryCode,
                "regKind" to "2"
            )
        dispatchHttpResponse(HttpService.mHttpApi.registerDetected(map),
            errorBlock = {
                ToastUtil.showMessage(it)
                progressUpdate.postValue(false)
            },
            block = { data ->
                if (data?.code.equals(NetUtil.SUCCESS))
                    checkAccountLegitimacyUpdate.postValue(true)
                else if (data?.code.equals(NetUtil.REGISTERED_PHONE))
                    alreadyRegisteredUpdate.postValue(true)
                else if (data?.code.equals(NetUtil.REGISTERED_EMAIL))
                    alreadyRegisteredUpdate.postValue(true)
                else if (data?.message != null)
                    ToastUtil.showMessage(data.message!!)
                else
                    ToastUtil.showMessage(R.string.tips_fail_access)
                progressUpdate.postValue(false)
            })
    }

}
