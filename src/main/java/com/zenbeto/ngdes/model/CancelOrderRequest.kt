/*
 * Cancels one order by its id through the view model's dispatcher. The first lambda handles an
 * error message and the second handles a returned result. Both clear the progress indicator. On
 * success the list refreshes and the server's message is shown.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil
import timber.log.Timber

/**
 * 撤销委托订单
 */
class CancelOrderRequest(private val viewModel: NewPerpetualTradeViewModel, val orderId: String) {

    operator fun invoke() {
        viewModel.dispatchHttpResponse(
            HttpService.mHttpApi.cancelPerpetualOrder(mapOf("orderId" to orderId)),
            { msg ->
                Timber.d(viewModel.tag + "   cancelOrder")
                // Progress is cleared here too, so the indicator does not stay up after an error.
                viewModel.showOrDismisProgressUpdate.postValue(false)
                ToastUtil.showMessage(msg)
            },
            { result ->
                viewModel.showOrDismisProgressUpdate.postValue(false)
                // Only a successful result refreshes the list and shows the message.
                NetUtil.checkSuccess(result, success = { data, message ->
                    viewModel.listUpdate.postValue(true)
                    ToastUtil.showMessage(message)
                })
            }
        )
    }
}
