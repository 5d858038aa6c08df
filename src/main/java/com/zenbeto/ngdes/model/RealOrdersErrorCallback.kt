/*
 * Handles a failed order list request by logging with the model's tag, posting false to
 * orderRespListsNewUpdate and showing the message as a toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

/**
 * @description ：订单列表请求错误
 */
internal class RealOrdersErrorCallback(
    private val request: RealOrdersRequest
) : (String) -> Unit {

    override fun invoke(msg: String) {
        Timber.d("${request.model.tag}   realOrders")
        request.model.orderRespListsNewUpdate.postValue(false)
        ToastUtil.showMessage(msg)
    }
}
