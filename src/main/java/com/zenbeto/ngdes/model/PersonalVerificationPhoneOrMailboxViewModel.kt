/*
 * Drives a verification screen for phone, email and Google codes. Each request method builds a map
 * of string fields and passes the matching HttpService call to dispatchHttpResponse with two
 * lambdas: one receives a message to toast, the other receives the response. Results leave the
 * class only as posts to its Boolean LiveData fields. setPageFlag fills flag and tips before
 * posting pageFlagUpadata, so observers of that signal read both already set. bindEmail sends its
 * response through NetUtil.checkSuccess with the two bind-email handler classes, and those
 * handlers post to this model's fields.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.ui.activity.PersonalVerificationPhoneOrMailboxActivity
import com.zenbeto.ngdes.utils.AccountTool
import com.zenbeto.ngdes.utils.ToastUtil

class PersonalVerificationPhoneOrMailboxViewModel : BaseViewModel() {
    /**
     * Each signal is a lazily created MutableLiveData posted with postValue, so a result may be
     * posted from a background thread. If several posts happen before the main thread runs,
     * observers get only the last value.
     */
    val pageFlagUpadata by lazy { MutableLiveData<Boolean>() }
    val progressUpdate by lazy { MutableLiveData<Boolean>() }
    val checkPhoneCodeUpdate by lazy { MutableLiveData<Boolean>() }

    val checkEmailCodeUpdate by lazy { MutableLiveData<Boolean>() }
    val bindPhoneUpdate by lazy { MutableLiveData<Boolean>() }
    val bindPhoneErrorUpdate by lazy { MutableLiveData<Boolean>() }
    val bindEmailUpdate by lazy { MutableLiveData<Boolean>() }
    val bindEmailErrorUpdate by lazy { MutableLiveData<Boolean>() }
    val bindGoogleUpdate by lazy { MutableLiveData<Boolean>() }
    val bindGoogleErrorUpdate by lazy { MutableLiveData<Boolean>() }

    val validateGoogleCodeUpdate by lazy { MutableLiveData<Boolean>() }
    val validateGoogleCodeErrorUpdate by lazy { MutableLiveData<Boolean>() }

    /**
     * checkPhoneCode and checkEmailCode set this before their requests go out, so it keeps the
     * code even when the check fails.
     */
    var verificationCode = ""
    val accountTool by lazy { AccountTool() }
    var accountInfo : AccountInfoBean? = null

    var tips = ""
    /**
     * Stays -1 until setPageFlag stores the page type.
     */
    var flag = -1

    /**
     * 页面参数
     */
    fun setPageFlag(account: String, flag: Int) {
        this.flag = flag
        // tips stays empty for any flag other than MAILBOX or PHONE.
        tips =
            if (flag == PersonalVerificationPhoneOrMailboxActivity.MAILBOX) {
                // For MAILBOX, the masked email held by accountTool is used when it is non-empty;
                // otherwise the account argument is masked locally with maskLocalEmail.
                NgdesApplication.instance.applicationContext.getString(
                    R.string.verification_tip_phone_or_mail,
                    if (accountTool.maskEmail.isNullOrEmpty())
                        accountTool.maskLocalEmail(account)
                    else accountTool.maskEmail
                )
            } else if (flag == PersonalVerificationPhoneOrMailboxActivity.PHONE) {
                NgdesApplication.instance.applicationContext.getString(
                    R.string.verification_tip_phone_or_mail,
                    accountTool.maskLocalPhone(account)
                )
            } else {
                ""
            }
        pageFlagUpadata.postValue(true)
    }

    /**
     * 发送短信验证码
     */
    fun sendSms(phoneNum: String, mobileArea: String, businessType: String) {
        val sendRequest = mapOf(
            "mobile" to phoneNum,
            "mobileArea" to mobileArea,
            "businessType" to businessType
        )
        // The message lambda only toasts and the response lambda is empty. So sending a code, here
        // or in sendEmail, posts no LiveData signal and leaves progressUpdate alone.
        dispatchHttpResponse(
            HttpService.mHttpApi.sendVerificationSmsCode(sendRequest),
            { ToastUtil.showMessage(it) },
            { }
        )
    }

    /**
     * 发送邮箱验证码
     */
    fun sendEmail(toEmail: String, businessType: String) {
        val sendRequest = mapOf(
            "email" to toEmail,
            "businessType" to businessType
        )
        dispatchHttpResponse(
            HttpService.mHttpApi.sendVerificationEmailCode(sendRequest),
            { ToastUtil.showMessage(it) },
            { }
        )
    }

    /**
     * 检测手机验证码是否正确
     */
    fun checkPhoneCode(mobile: String, smsCode: String, businessType: String) {
        verificationCode = smsCode
        // Both outcome lambdas below post false again, so either path ends the progress state.
        progressUpdate.postValue(true)
        val reqParameters = mapOf(
            "mobile" to mobile,
            "reqCode" to smsCode,
            "businessType" to businessType
        )
        dispatchHttpResponse(
            HttpService.mHttpApi.checkPhoneCode(reqParameters),
            {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            },
            {
                progressUpdate.postValue(false)
                checkPhoneCodeUpdate.postValue(true)
            }
        )
    }

    /**
     * 检测邮箱验证码是否正确
     */
    fun checkEmailCode(email: String, emailCode: String, businessType: String) {
        verificationCode = emailCode
        progressUpdate.postValue(true)
        val reqParameters = mapOf(
            "reqCode" to emailCode,
            "email" to email,
            "businessType" to businessType
        )
        // Progress handling is the same as in checkPhoneCode; the request uses email in place of
        // mobile.
        dispatchHttpResponse(
            HttpService.mHttpApi.checkEmailCode(reqParameters),
            {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it) },
            {
                progressUpdate.postValue(false)
                checkEmailCodeUpdate.postValue(true)
            }
        )
    }

    /**
     * 绑定手机号
     */
    fun bindPhone(emailCode: String, mobile: String, mobileArea: String, smsCode: String, type: String, googleCode: String, businessType: String) {
        val requestParameters = mapOf(
            "emailCode" to emailCode,
            "mobile" to mobile,
            "mobileArea" to mobileArea,
            "smsCode" to smsCode,
            "type" to type,
            "businessType" to businessType,
            "googleCode" to googleCode
        )
        // Unlike the check calls, binding never touches progressUpdate. Failure posts
        // bindPhoneErrorUpdate before the toast, so the screen can react beyond the message.
        dispatchHttpResponse(
            HttpService.mHttpApi.updateAccountMobile(requestParameters),
            {
                bindPhoneErrorUpdate.postValue(true)
                ToastUtil.showMessage(it)
            },
            {
                bindPhoneUpdate.postValue(true)
            }
        )
    }

    /**
     * 绑定邮箱
     */
    fun bindEmail(email: String, emailCode: String, smsCode: String, googleCode: String, businessType: String) {
        val requestParameters = mapOf(
            "email" to email,
            "emailCode" to emailCode,
            "googleCode" to googleCode,
            "businessType" to businessType,
            "smsCode" to smsCode
        )
        // The message path only toasts here. bindEmailErrorUpdate is posted from
        // BindEmailErrorHandler, which only runs through checkSuccess once a response arrives.
        dispatchHttpResponse(
            HttpService.mHttpApi.bindEmail(requestParameters),
            { ToastUtil.showMessage(it) },
            {
                // The response is handed to NetUtil.checkSuccess with both handlers, which post the
                // bind result signals.
                NetUtil.checkSuccess(it, BindEmailSuccessHandler(this), BindEmailErrorHandler(this))
            }
        )
    }

    /**
     * 绑定google验证码
     */
    fun bindGoogleCode(emailCode: String, isClearKey: String, smsCode: String, type: String, googleCode: String, businessType: String) {
        val requestParameters = mapOf(
            "emailCode" to emailCode,
            "isClearKey" to isClearKey,
            "smsCode" to smsCode,
            "googleCode" to googleCode,
            "businessType" to businessType,
            "type" to type
        )
        // Follows bindPhone: the message path posts bindGoogleErrorUpdate and toasts, the response
        // path posts bindGoogleUpdate, and progressUpdate is left as it is.
        dispatchHttpResponse(
            HttpService.mHttpApi.bindGoogle(requestParameters),
            {
                bindGoogleErrorUpdate.postValue(true)
                ToastUtil.showMessage(it)
            },
            {
                bindGoogleUpdate.postValue(true)
            }
        )
    }

    /**
     * 校验google验证码是否正确
     */
    fun validateGoogleCode(googleCode: String) {
        // This method posts false again only on the message path; on a response, the next step is
        // left to onValidateGoogleCodeResult.
        progressUpdate.postValue(true)
        val requestParameters = mapOf(
            "googleCode" to googleCode
        )
        dispatchHttpResponse(
            HttpService.mHttpApi.validateGoogleCode(requestParameters),
            {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            },
            {
                // The ?.let skips a null response, so onValidateGoogleCodeResult only receives a
                // non-null result, and a null response posts nothing from here.
                it?.let { result -> onValidateGoogleCodeResult(result) }
            }
        )
    }

}
