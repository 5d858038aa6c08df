/*
 * Failure callback for NetUtil.checkSuccess on the cancel-all-orders result; it ignores the result
 * and only toasts the message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

internal object CancelAllOrderFailureHandler : (DetailDataResult<String>?, String) -> Unit {

    override fun invoke(result: DetailDataResult<String>?, msg: String) {
        ToastUtil.showMessage(msg)
    }
}
