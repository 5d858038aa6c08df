/*
 * Failure callback for NetUtil.checkSuccess on the apply-stop-order result: it ignores the result
 * and only toasts the message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailResult
import com.zenbeto.ngdes.utils.ToastUtil

internal object ApplyStopOrderFailureHandler : (DetailResult<Any>?, String) -> Unit {

    override fun invoke(result: DetailResult<Any>?, msg: String) {
        ToastUtil.showMessage(msg)
    }
}
