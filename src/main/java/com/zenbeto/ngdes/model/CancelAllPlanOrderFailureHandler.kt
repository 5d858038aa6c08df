/*
 * Failure callback typed for a DetailDataResult<Any> cancel-all-plan-orders result; it ignores the
 * result and toasts the message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil

internal object CancelAllPlanOrderFailureHandler : (DetailDataResult<Any>?, String) -> Unit {

    override fun invoke(result: DetailDataResult<Any>?, msg: String) {
        ToastUtil.showMessage(msg)
    }
}
