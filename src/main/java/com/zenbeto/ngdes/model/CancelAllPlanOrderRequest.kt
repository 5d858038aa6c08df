/*
 * Sends a cancel-all request for plan orders, with no parameters, through the view model's
 * dispatcher. When a response comes back, it hides the progress indicator, and on success it asks
 * the list to refresh.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.model.service.HttpService

/**
 * 撤销全部计划委托
 */
class CancelAllPlanOrderRequest(private val viewModel: NewPerpetualTradeViewModel) {

    operator fun invoke() {
        viewModel.dispatchHttpResponse(
            HttpService.mHttpApi.cancelAllPlanOrder(mapOf()),
            CancelAllPlanOrderErrorHandler(viewModel),
            { data ->
                viewModel.showOrDismisProgressUpdate.postValue(false)
                // A response judged unsuccessful goes to CancelAllPlanOrderFailureHandler, and the
                // list is not refreshed.
                NetUtil.checkSuccess(data, success = { _, _ ->
                    viewModel.listUpdate.postValue(true)
                }, error = CancelAllPlanOrderFailureHandler)
            }
        )
    }
}
