/*
 * Error handler for the revoke result check: it ignores the result and only toasts the message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

internal object StopProfitAndStopLossRevokeErrorToast :
    (DetailDataResult<Any>?, String) -> Unit {
    override fun invoke(result: DetailDataResult<Any>?, msg: String) {
        ToastUtil.showMessage(msg)
    }
}
