/*
 * Routes a send-SMS-code response through NetUtil.checkSuccess; both of its callbacks only toast
 * the message they receive.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult

/**
 * 手机验证:发送手机验证码操作
 */
internal object SendSmsAction : suspend (DetailDataResult<Any>) -> Unit {
    override suspend fun invoke(result: DetailDataResult<Any>) {
        NetUtil.checkSuccess(result, SendSmsSuccess, SendSmsFailure)
    }
}
