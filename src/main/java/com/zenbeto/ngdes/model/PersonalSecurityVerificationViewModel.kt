/*
 * Asks the server to send a verification code by SMS or by email and shows the result to the user
 * as toasts. Each method builds its request fields as a string map, hands the API call to
 * dispatchHttpResponse from BaseViewModel, and passes it two callbacks: one for a transport error
 * message and one for the parsed response. The class keeps no state, so the two calls are
 * independent.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil
import java.io.Serializable

class PersonalSecurityVerificationViewModel: BaseViewModel(), Serializable {

    /**
     * 发送短信验证码
     * @param phoneNum 要发送验证码的手机号
     * @param mobileArea 手机号的区号
     * @param businessType 业务类型
     */
    fun sendSmsCodeV3(phoneNum: String, mobileArea: String, businessType: String) {
        // The map keys are the request field names the server reads. Both checkSuccess callbacks
        // show the server's message, so the user sees it whether the response counts as success or
        // failure.
        dispatchHttpResponse(HttpService.mHttpApi.sendVerificationSmsCode(mapOf<String,String>("mobile" to phoneNum, "mobileArea" to mobileArea, "businessType" to businessType)), { errorMessage ->
            ToastUtil.showMessage(errorMessage)
        }, { resp: DetailDataResult<Any>? ->
            NetUtil.checkSuccess(resp,{ _, message ->
                ToastUtil.showMessage(message)
            },{ _, message ->
                ToastUtil.showMessage(message)
            })
        })
    }

    /**
     * 发送邮箱验证码
     * @param toEmail 要发送验证码的邮箱
     * @param businessType 业务类型
     */
    fun sendEmailCodeV3(toEmail: String, businessType: String) {
        // This follows the same flow as the SMS call, but sends only the email and business type.
        dispatchHttpResponse(HttpService.mHttpApi.sendVerificationEmailCode(mapOf<String,String>("email" to toEmail, "businessType" to businessType)), { errorMessage ->
            ToastUtil.showMessage(errorMessage)
        }, { resp: DetailDataResult<Any>? ->
            NetUtil.checkSuccess(resp,{ _, message ->
                ToastUtil.showMessage(message)
            },{ _, message ->
                ToastUtil.showMessage(message)
            })
        })
    }
}
