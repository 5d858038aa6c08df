/*
 * Submits a new capital password with SMS, email and Google verification codes and reports the
 * outcome through Boolean LiveData flags that all start false. Observers watch
 * settingCapitalUpdate for success and settingCapitalErrorUpdate for failure, and each outcome
 * also shows the received message as a toast.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.md5
import com.zenbeto.ngdes.utils.rsa
import com.zenbeto.ngdes.utils.sha256

/**
 * 修改资金密码
 */
class SettingCapitalPasswordViewModel : BaseViewModel(){

    val progressUpdate:MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }
    val settingCapitalUpdate:MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }
    val settingCapitalErrorUpdate : MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }

    var accountInfo: AccountInfoBean? = null

    /**
     * Both password fields go into the request map exactly as passed in; they are not run through
     * getPassWord.
     */
    fun settingCapitalPassword(newTradePassword: String,confirmPassword: String,smsCode: String, emailCode: String, googleCode: String){
        dispatchHttpResponse(HttpService.mHttpApi.settingCapitalPassword(
            mapOf(
                "newTradePassword"  to newTradePassword,
                "confirmPassword" to confirmPassword,
                "smsCode" to smsCode,
                "businessType" to HttpAPI.BusinessTypeEnum.SETASSETPASS.flag,
                "emailCode" to emailCode,
                "googleCode" to googleCode
            )
        ),{
            settingCapitalErrorUpdate.postValue(true)
            ToastUtil.showMessage(it)
        },{
            // The first lambda handles an accepted response and the second a rejected one, and
            // each toasts the server message; only the accepted path sets progressUpdate back to
            // false.
            NetUtil.checkSuccess(
                it, { data, msg ->
                    progressUpdate.postValue(false)
                    settingCapitalUpdate.postValue(true)
                    ToastUtil.showMessage(msg)
            }, { _, msg ->
                settingCapitalErrorUpdate.postValue(true)
                ToastUtil.showMessage(msg)
            })
        })
    }

    /**
     * Builds the value in three steps: md5 of the password, then the sha256 extension, then the
     * rsa extension. The raw password is passed again to the sha256 and rsa steps.
     */
    private fun getPassWord(password:String):String{
        var psd1 = password.md5()
        var psd2 = psd1.sha256(password)
        return psd2.rsa(password)
    }
}
