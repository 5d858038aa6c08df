/*
 * Sends the cancel-all-perpetual-orders call with no body or parameters and routes its response
 * through dispatchHttpResponse, using cancel-all error and success handlers bound to the same view
 * model.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.model.service.HttpService

internal class CancelAllOrderRequest(
    private val viewModel: NewPerpetualTradeViewModel
) {

    fun run() {
        viewModel.dispatchHttpResponse(
            executeCancelAllOrderRequest(),
            CancelAllOrderErrorHandler(viewModel),
            CancelAllOrderSuccessHandler(viewModel)
        )
    }

    private fun executeCancelAllOrderRequest() =
        HttpService.mHttpApi.cancelAllPerpetualOrder()
}
