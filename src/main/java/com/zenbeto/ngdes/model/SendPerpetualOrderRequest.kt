/*
 * Builds a suspend block that sends a perpetual order with the eight given fields and routes the
 * reply through dispatchHttpResponse. Transport errors go to SendPerpetualOrderErrorHandler. A
 * reply first hides progress and is then judged by NetUtil.checkSuccess, whose failure branch only
 * toasts. Nothing is sent until the returned block is invoked.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * stopProfitPrice and stopLossPrice go into the request map as given; empty means none.
 */
internal fun NewPerpetualTradeViewModel.sendPerpetualOrderRequest(
    instrumentId: String,
    direction: String,
    limitPrice: String,
    orderPriceType: String,
    volumeTotalOriginal: String,
    combOffsetFlag: String,
    stopProfitPrice: String,
    stopLossPrice: String,
    isOrder: Boolean
): suspend () -> Unit = {
    dispatchHttpResponse(HttpService.mHttpApi.sendPerpetualOrder(
        mapOf(
            "instrumentId" to instrumentId,
            "direction" to direction,
            "limitPrice" to limitPrice,
            "orderPriceType" to orderPriceType,
            "volumeTotalOriginal" to volumeTotalOriginal,
            "combOffsetFlag" to combOffsetFlag,
            "stopProfitPrice" to stopProfitPrice,
            "stopLossPrice" to stopLossPrice
        )), SendPerpetualOrderErrorHandler(this)) { data ->
            newDialogProgressUpdate.postValue(false)
            // The progress dialog is hidden before the status check, so it closes whatever the
            // outcome.
            NetUtil.checkSuccess(data, { data1, msg1 ->
                if (isOrder) {
                    // Only calls with isOrder true post placeAnOrderSuccessUpdate, while the list
                    // refresh and toast below run on every success.
                    placeAnOrderSuccessUpdate.postValue(true)
                }
                listUpdate.postValue(true)
                ToastUtil.showMessage(msg1)
            }, SendPerpetualOrderFailureHandler)
        }
}
