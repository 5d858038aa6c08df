/*
 * Loads current orders with an empty instrumentId and hands the response to the two handlers below
 * via dispatchHttpResponse. A successful status replaces mCurrentOrders with the result. Every
 * outcome hides the progress dialog, and errors also show a toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.ToastUtil

internal fun NewPerpetualTradeViewModel.`realOrders`(){
    dispatchHttpResponse(HttpServiceNew.mHttpApi.realOrders(mapOf("instrumentId" to "")),
            this::realOrdersError,
            this::realOrdersSuccess
        )
}

internal fun NewPerpetualTradeViewModel.`realOrdersSuccess`(data: DetailDataResult<MutableList<NewPerpetualTradeViewModel.OrderItem>>?) {
    if (data?.status.equals(NetUtil.SUCCESS)) {
        newDialogProgressUpdate.postValue(false)
        newCurrentOrdersUpdate.postValue(true)
        // Clearing happens first, so a null result leaves the list empty rather than stale.
        mCurrentOrders.clear()
        val historyData = data?.result
        if (historyData != null) {
            mCurrentOrders.addAll(historyData)
        }
    } else {
        newDialogProgressUpdate.postValue(false)
    }
}

internal fun NewPerpetualTradeViewModel.`realOrdersError`(msg: String) {
    newDialogProgressUpdate.postValue(false)
    ToastUtil.showMessage(msg)
}
