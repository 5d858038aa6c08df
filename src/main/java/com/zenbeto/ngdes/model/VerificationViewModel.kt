/*
 * Runs the account verification requests against HttpService.mHttpApi: sending SMS or email codes,
 * registering, checking a code for password retrieval, and logging in. Each method builds a
 * parameter map and passes the call to dispatchHttpResponse or dispatchHttpResponseNew with two
 * callbacks. The first callback handles a failed call by showing it as a toast. The second reads
 * the server result, then either posts true to one of the LiveData flags the UI observes or shows
 * a toast. No method here ever posts false back to the result flags.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.md5
import com.zenbeto.ngdes.utils.sha256

class VerificationViewModel : BaseViewModel() {

    /**
     * Set to true before a request and back to false in both callbacks; postValue lets those
     * callbacks update it from any thread.
     */
    val progressUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    val sendSuccessUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }
    /**
     * Posted only by the two send-code methods, when the server returns a non-success code that
     * carries a message; a failure without a message shows the generic string and leaves this flag
     * untouched.
     */
    val sendFailUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    /**
     *注册申请
     */
    val registerSuccessUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }
    /**
     * 找回密码
     */
    val retrievePasswordSuccessUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    val checkLoginSuccessUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    /**
     * Stays null until login's result callback stores the response data here, so read it only
     * after loginSuccessUpdate fires.
     */
    var accountInfoBean: AccountInfoBean? = null

    /**
     * 登录成功
     */
    val loginSuccessUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    /**
     * 发送短信验证码
     */
    fun sendPhoneVerification(
        account: String,
        countryCode: String,
        businessType: String
    ) {
        progressUpdate.postValue(true)
        dispatchHttpResponse(
            HttpService.mHttpApi.sendVerificationSmsCode(
                mapOf(
                    Pair("mobileArea", countryCode),
                    Pair("mobile", account),
                    Pair("businessType", businessType)
                )
            ), {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            }, {
                progressUpdate.postValue(false)
                // The result may be null; a null result fails the code check and, with no message,
                // falls through to the generic tips_fail_access toast.
                if (it?.code == NetUtil.SUCCESS) {
                    sendSuccessUpdate.postValue(true)
                } else {
                    if (it?.message != null) {
                        sendFailUpdate.postValue(true)
                        ToastUtil.showMessage(it.message)
                    } else {
                        ToastUtil.showMessage(R.string.tips_fail_access)
                    }
                }
            })
    }

    /**
     * 发送邮箱验证码
     */
    fun sendEmailVerification(account: String, businessType: String) {
        progressUpdate.postValue(true)
        dispatchHttpResponse(
            HttpService.mHttpApi.sendVerificationEmailCode(
                mapOf(
                    Pair("email", account),
                    Pair("businessType", businessType)
                )
            ), {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            },
            {
                progressUpdate.postValue(false)
                if (it?.code == NetUtil.SUCCESS) {
                    sendSuccessUpdate.postValue(true)
                } else {
                    if (it?.message != null) {
                        sendFailUpdate.postValue(true)
                        ToastUtil.showMessage(it.message)
                    } else {
                        ToastUtil.showMessage(R.string.tips_fail_access)
                    }
                }
            })
    }

    /**
     * 注册申请
     */
    fun register(
        isPhone: Boolean,
        account: String,
        password: String,
        validateCode: String,
        invitationCode: String,
        countryCode: String
    ) {
        progressUpdate.postValue(true)
        val params = HashMap<String, String>()
        // isPhone chooses the field set: a mobile account sends the number, the area code and
        // regKind "2", while an email account sends only the address and regKind "1".
        if (isPhone) {
            params["mobile"] = account
            params["mobileArea"] = countryCode
            params["regKind"] = "2"
        }else{
            params["email"] = account
            params["regKind"] = "1"
        }
        params["businessType"] = HttpAPI.BusinessTypeEnum.REGISTER.flag
        // Both fields start from md5 of the raw password. passWord also passes the account as
        // sha256's second argument; newPassword hashes without it.
        params["passWord"] = sha256(md5(password), account)
        params["newPassword"] = sha256(md5(password))
        params["source"] = "ANDROID"
        params["token"] = ""
        // Preferences.utdid identifies the device to the server.
        params["equipId"] = Preferences.utdid
        params["validateCode"] = validateCode
        params["recommendCode"] = invitationCode
        dispatchHttpResponse(
            HttpService.mHttpApi.register(params),
            {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            }, {
                progressUpdate.postValue(false)
                // Unlike the send methods, a failed registration only shows a toast and posts no
                // failure flag.
                if (it?.code == NetUtil.SUCCESS) {
                    registerSuccessUpdate.postValue(true)
                } else {
                    if (it?.message != null) {
                        ToastUtil.showMessage(it.message)
                    } else {
                        ToastUtil.showMessage(R.string.tips_fail_access)
                    }
                }
            }
        )
    }

    /**
     * 验证邮箱验证码或者短信验证码
     */
    fun checkVerificationCode(account: String, validateCode: String) {
        progressUpdate.postValue(true)

        dispatchHttpResponse(
            if (account.contains("@")) {
                HttpService.mHttpApi.checkVerificationEmailCode(
                    mapOf(
                        Pair("email", account),
                        Pair("reqCode", validateCode),
                        Pair("businessType", HttpAPI.BusinessTypeEnum.FINDLOGINPASS.flag)
                    )
                )
            } else {
                HttpService.mHttpApi.checkVerificationSmsCode(
                    mapOf(
                        Pair("mobile", account),
                        Pair("reqCode", validateCode),
                        Pair("businessType", HttpAPI.BusinessTypeEnum.FINDLOGINPASS.flag)
                    )
                )
            },
            {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            }, {
                progressUpdate.postValue(false)
                if (it?.code == NetUtil.SUCCESS) {
                    retrievePasswordSuccessUpdate.postValue(true)
                } else {
                    if (it?.message != null) {
                        ToastUtil.showMessage(it.message)
                    } else {
                        ToastUtil.showMessage(R.string.tips_fail_access)
                    }
                }
            })
    }

    //发短信
    fun sendLoginSms(mobile:String,mobileArea:String,businessType:String,hidePartAccount:String){
        // dispatchHttpResponseNew hands the result callback a non-null value, which is why
        // it.success() is called without a null check. This method never posts progress true, but
        // both callbacks post it false, and a non-success result shows nothing.
        dispatchHttpResponseNew(HttpService.mHttpApi.sendLoginSms(mapOf(
            Pair("mobile",mobile),
            Pair("mobileArea",mobileArea),
            Pair("businessType",businessType)
        )),{
            progressUpdate.postValue(false)
            ToastUtil.showMessage(it)
        }, {
            progressUpdate.postValue(false)
            if (it.success()){
                // hidePartAccount is inserted into the verification_tip_phone_or_mail text, so the
                // caller controls how much of the account the toast reveals.
                ToastUtil.showMessage(NgdesApplication.instance.getString(R.string.verification_tip_phone_or_mail,hidePartAccount))
            }
        })
    }

    //发邮箱
    fun sendLoginMail(toEmail: String,hidePartAccount: String) {
        dispatchHttpResponseNew(HttpService.mHttpApi.sendLoginMail(mapOf(
            Pair("email",toEmail),
            Pair("businessType","login")
        )),{
            progressUpdate.postValue(false)
            ToastUtil.showMessage(it)
        }, {
            progressUpdate.postValue(false)
            if (it.success()){
                ToastUtil.showMessage(NgdesApplication.instance.getString(R.string.verification_tip_phone_or_mail,hidePartAccount))
            }
        })
    }

    //登录
    fun login(
        param: HashMap<String, String>,
        smsCode: String,
        emailCode: String,
        googleCode: String
    ) {
        // These four puts change the caller's map in place and overwrite any existing values under
        // those keys; empty codes are sent exactly as given.
        param["businessType"] = "login"
        param["smsCode"] = smsCode
        param["emailCode"] = emailCode
        param["googleCode"] = googleCode
        dispatchHttpResponseNew(
            HttpService.mHttpApi.sgnInNew(param),
            {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            }, {
            // This callback does not check it.success() before it stores the data and posts
            // success. The field is assigned before the flag is posted, so observers reacting to
            // loginSuccessUpdate already see the new accountInfoBean.
            accountInfoBean = it.data as AccountInfoBean?
            progressUpdate.postValue(false)
            loginSuccessUpdate.postValue(true)
        })
    }

}
