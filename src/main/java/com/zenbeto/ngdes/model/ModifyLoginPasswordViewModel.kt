/*
 * Sends a password-change request and reports the outcome through LiveData flags. setPageFlag
 * stores the page kind and posts pageFlagUpadata. changeLoginPassword passes the verification
 * codes and both passwords, md5-hashed, to dispatchHttpResponse. A checked success posts
 * changeLoginPasswordUpadata; a request error or rejected response posts
 * changeLoginPasswordErrorUpadata and shows its message.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.md5

class ModifyLoginPasswordViewModel : BaseViewModel() {

    var accountInfo: AccountInfoBean? = null

    val changeLoginPasswordUpadata: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(false)
    }
    val changeLoginPasswordErrorUpadata: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(false)
    }

    /**
     * Stays -1 until setPageFlag runs; compare it against the two constants below.
     */
    var PAGE_FLAG = -1
    val PAGE_FLAG_CAPITAL_PASSWORD = 1
    val PAGE_FLAG_LOGIN_PASSWORD = 2

    val pageFlagUpadata: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(false)
    }

    val progressUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(false)
    }

    /**
     * Sets the current page and notifies observers.
     *
     * @param flag 1 capital password; 2 login password
     */
    fun setPageFlag(flag: Int) {
        // Stored before posting, so observers that read PAGE_FLAG on notification see the new
        // value.
        PAGE_FLAG = flag
        pageFlagUpadata.postValue(true)
    }

    fun changeLoginPassword(smsCode: String, emailCode: String, googleCode: String, newPassWord: String, comfirmPassWord: String, businessType: String) {

        // Both password fields are hashed, so the request never carries them as plain text.
        dispatchHttpResponse(
                HttpService.mHttpApi.changeLoginPassword(mapOf(
                        "smsCode" to smsCode,
                        "emailCode" to emailCode,
                        "googleCode" to googleCode,
                        "businessType" to businessType,
                        "newPassWord" to newPassWord.md5(),
                        "comfirmPassWord" to comfirmPassWord.md5()
                )),
                {
                    changeLoginPasswordErrorUpadata.postValue(true)
                    ToastUtil.showMessage(it)
                },
                {
                    // Cleared before the result is checked, so success and rejection alike end the
                    // progress state.
                    progressUpdate.postValue(false)
                    NetUtil.checkSuccess(it, { _, _ ->
                        changeLoginPasswordUpadata.postValue(true)
                    }, { _, msg ->
                        changeLoginPasswordErrorUpadata.postValue(true)
                        ToastUtil.showMessage(msg)
                    })
                })

    }

}
