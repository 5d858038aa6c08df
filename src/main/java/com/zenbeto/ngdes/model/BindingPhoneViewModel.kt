/*
 * Holds the state of a screen that binds either a phone number or an email address, and runs the
 * server check for each. Each change is announced by posting true to a LiveData flag, so observers
 * must read the matching property (PAGE_FLAG, countryBean) themselves. checkPhone and checkEmail
 * raise progressUpdate, call HttpService through dispatchHttpResponse, lower progress on both the
 * error and result paths, then either post their check flag or show a toast.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.bean.SelectCountryCodeBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class BindingPhoneViewModel : BaseViewModel() {
    /**
     * Stays -1 until setPageFlag runs, so isPhone returns false before then; compared against
     * MAILBOX or PHONE.
     */
    var PAGE_FLAG = -1
    val MAILBOX = 1
    val PHONE = 2


    var countryBean: SelectCountryCodeBean? = null
    fun setNewCountryBean(bean: SelectCountryCodeBean) {
        countryBean = bean
        // postValue delivers on the main thread later, so this is safe to call from any thread.
        countryBeanUpadata.postValue(true)
    }

    var accountInfo: AccountInfoBean? = null
    val progressUpdate by lazy {
        MutableLiveData(false)
    }

    val countryBeanUpadata by lazy {
        MutableLiveData(false)
    }

    val pageFlagUpadata by lazy {
        MutableLiveData(false)
    }

    fun isPhone(): Boolean {
        return PAGE_FLAG == PHONE
    }

    fun setPageFlag(flag: Int) {
        PAGE_FLAG = flag
        pageFlagUpadata.postValue(true)
    }

    val checkEmailUpadata by lazy {
        MutableLiveData(false)
    }

    val checkPhoneUpadata by lazy {
        MutableLiveData(false)
    }

    fun checkPhone(phoneNum: String, mobileArea: String) {
        progressUpdate.postValue(true)
        // The request body is a plain map whose keys are the field names the server expects.
        dispatchHttpResponse(
            HttpService.mHttpApi.checkPhone(
                mapOf(
                    "mobile" to phoneNum,
                    "mobileArea" to mobileArea
                )
            ), { error ->
                progressUpdate.postValue(false)
                ToastUtil.showMessage(error)
            }, { result ->
                progressUpdate.postValue(false)
                // NetUtil.checkSuccess picks a lambda: the first posts checkPhoneUpadata, the
                // second toasts the server message, so observers see no flag on failure.
                NetUtil.checkSuccess(result,
                    { _, msg ->
                        checkPhoneUpadata.postValue(true)
                    }, { _, msg ->
                        ToastUtil.showMessage(msg)
                    })

            })
    }

    fun checkEmail(email: String) {
        progressUpdate.postValue(true)
        dispatchHttpResponse(
            HttpService.mHttpApi.checkEmail(
                mapOf(
                    "email" to email
                )
            ), { error ->
                progressUpdate.postValue(false)
                ToastUtil.showMessage(error)
            }, { result ->
                progressUpdate.postValue(false)
                // Same split as checkPhone: only the first lambda posts checkEmailUpadata.
                NetUtil.checkSuccess(result,
                    { _, msg ->
                        checkEmailUpadata.postValue(true)
                    }, { _, msg ->
                        ToastUtil.showMessage(msg)
                    })

            })
    }
}
