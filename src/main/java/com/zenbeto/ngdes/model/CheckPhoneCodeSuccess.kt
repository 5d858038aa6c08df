/*
 * Success callback for the phone-code check: it posts true to checkPhoneCodeUpdate on the owning
 * action's model and leaves result and msg unused.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult

/**
 * 检查手机验证码成功
 * 1.验证码待检查更新传true表示通过
 */
internal class CheckPhoneCodeSuccess(
    private val owner: CheckPhoneCodeAction
) : (DetailDataResult<Any>?, String) -> Unit {
    override fun invoke(result: DetailDataResult<Any>?, msg: String) {
        owner.model.checkPhoneCodeUpdate.postValue(true)
    }
}
