/*
 * Routes a send-email-code response through NetUtil.checkSuccess, whose success and failure
 * callbacks both just toast the message they receive.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult

/**
 * 邮箱验证:发送邮箱验证码操作
 */
internal object SendEmailAction : suspend (DetailDataResult<Any>) -> Unit {
    override suspend fun invoke(result: DetailDataResult<Any>) {
        NetUtil.checkSuccess(result, SendEmailSuccess, SendEmailFailure)
    }
}
