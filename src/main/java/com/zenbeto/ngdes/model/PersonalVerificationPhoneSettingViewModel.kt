/*
 * Drives a security setting page for phone, mailbox or Google verification, keeping its state in
 * LiveData flags and plain fields. setState must run first: it stores the mode flag and account
 * info, picks the text to display, and marks the page ready. resetSecurity then reads that stored
 * flag to fill only the matching account field, sends the request, and reports the outcome through
 * success and error flags plus toast messages.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.ui.activity.PersonalVerificationSettingActivity
import com.zenbeto.ngdes.utils.AccountTool
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * 手机号安全设置viewModel
 */
class PersonalVerificationPhoneSettingViewModel : BaseViewModel() {
    /**
     * Starts empty, so until setState runs no mode matches and resetSecurity sends empty mobile,
     * email and googleCodeKey.
     */
    var flag: String = ""                                                           //标示
    var checked: Boolean = false                                                    //安全设置
    val pageFlagUpadata: MutableLiveData<Boolean> by lazy {                         //数据成功标示
        MutableLiveData(false)
    }
    var accountInfo: AccountInfoBean? = null                                        //用户信息
    var accountEncryption: String = ""                                              //显示邮箱或手机号
    var account: String = ""                                                        //原先邮箱或手机号
    val progressUpdate: MutableLiveData<Boolean> by lazy {                          //请求加载标示
        MutableLiveData(false)
    }
    val resetSecurityUpdate: MutableLiveData<Boolean> by lazy {                     //安全设置成功标示
        MutableLiveData(false)
    }
    val resetSecurityErrorUpdate: MutableLiveData<Boolean> by lazy {                //安全设置失败标示
        MutableLiveData(false)
    }
    val accountTool: AccountTool by lazy { AccountTool() }                          //邮箱手机号脱敏工具


    /**
     * Must be called before resetSecurity; an unrecognised flag leaves accountEncryption empty but
     * still marks the page ready.
     */
    fun setState(flag: String, accountInfo: AccountInfoBean) {
        this.flag = flag
        this.accountInfo = accountInfo

        accountEncryption = when {
            //邮箱
            flag == PersonalVerificationSettingActivity.MAILBOX -> {
                accountTool.maskEmail
            }
            //手机号
            flag == PersonalVerificationSettingActivity.PHONE -> {
                accountTool.maskPhone
            }
            //谷歌
            flag == PersonalVerificationSettingActivity.GOOGLE -> {
                // Google mode shows a fixed label string instead of a masked account value.
                NgdesApplication.instance.applicationContext.getString(R.string.labelBound)
            }
            else -> {
                ""
            }
        }
        // postValue allows calling off the main thread; observers receive only the latest posted
        // value.
        pageFlagUpadata.postValue(true)
    }

    /**
     * 安全设置
     * @param checked Boolean 开启或关闭
     * @param smsCode String 手机验证码
     * @param emailCode String 邮箱验证码
     * @param googleCode String 谷歌验证码
     * @param businessType String 业务类型
     */
    fun resetSecurity(
        checked: Boolean,
        smsCode: String,
        emailCode: String,
        googleCode: String,
        businessType: String
    ) {
        this.checked = checked
        // Only the field matching flag gets a value; for example with flag PHONE and a null
        // accountInfo, mobile, email and googleCodeKey are all empty strings.
        val mobile =
            if (flag == PersonalVerificationSettingActivity.PHONE) accountInfo?.phone ?: "" else ""
        val email = if (flag == PersonalVerificationSettingActivity.MAILBOX) {
            accountInfo?.email ?: ""
        } else ""
        val googleCodeKey =
            if (flag == PersonalVerificationSettingActivity.GOOGLE) {
                accountInfo?.googleCodeKey ?: ""
            } else {
                ""
            }

        // 构建查询参数
        val map = mapOf(
            "mobile" to mobile,
            "email" to email,
            "googleCodeKey" to googleCodeKey,
            "businessType" to businessType,
            "smsCode" to smsCode,
            "emailCode" to emailCode,
            "googleCode" to googleCode,
            "openState" to if (checked) "1" else "0"
        )
        // The first lambda handles a request that failed outright, the second a response whose
        // result is then checked by NetUtil.checkSuccess.
        dispatchHttpResponse(HttpService.mHttpApi.resetSecurity(map), {
            resetSecurityErrorUpdate.postValue(true)
            ToastUtil.showMessage(it)
        }, {
            NetUtil.checkSuccess(it, { result, msg ->
                ToastUtil.showMessage(msg)
                // progressUpdate is cleared only on this success path; both failure paths post
                // only the error flag and a toast.
                progressUpdate.postValue(false)
                resetSecurityUpdate.postValue(true)
            }, { result, msg ->
                resetSecurityErrorUpdate.postValue(true)
                ToastUtil.showMessage(msg)
            })
        })
    }
}
