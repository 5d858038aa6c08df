/*
 * Handles the reply to the cancel-all stop order call made by SposllCancelAllRequest. It passes
 * the result to NetUtil.checkSuccess with two local handlers. The success handler posts true to
 * stopOrderRevokedUpdate and listUpdate so observers refresh, then toasts the message; the error
 * handler only toasts the message.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.utils.ToastUtil
import java.util.ArrayList

internal class SposllCancelAllSuccess(private val request: SposllCancelAllRequest) :
    suspend (DetailDataResult<ArrayList<NewPerpetualTradeViewModel.QueryStopOrdersByStatusData>>?) -> Unit {
    override suspend fun invoke(result: DetailDataResult<ArrayList<NewPerpetualTradeViewModel.QueryStopOrdersByStatusData>>?) {
        // Posted before the result is checked, so the progress dialog closes whether the call
        // succeeded or not.
        request.viewModel.newDialogProgressUpdate.postValue(false)
        fun onResultCallback(result: DetailDataResult<ArrayList<NewPerpetualTradeViewModel.QueryStopOrdersByStatusData>>?, msg: String) {
            request.viewModel.stopOrderRevokedUpdate.postValue(true)
            request.viewModel.listUpdate.postValue(true)
            ToastUtil.showMessage(msg)
        }

        fun onError(result: DetailDataResult<ArrayList<NewPerpetualTradeViewModel.QueryStopOrdersByStatusData>>?, msg: String) {
            ToastUtil.showMessage(msg)
        }
        NetUtil.checkSuccess(result, ::onResultCallback, ::onError)
    }
}
