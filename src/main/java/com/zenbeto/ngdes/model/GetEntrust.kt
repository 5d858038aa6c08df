/*
 * Requests the order book for the currently selected market and passes its ask and bid lists to
 * the caller's callback. Request errors are logged and shown as a toast.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto
import timber.log.Timber

/**
 * selectMarketId is read when the returned lambda runs and read again when the response arrives,
 * so switching markets in between drops the book.
 */
internal fun NewPerpetualTradeViewModel.getEntrustRequest(foo: (List<MarketProto.Ask>, List<MarketProto.Bid>) -> Unit): suspend () -> Unit = {
        dispatchHttpResponse(
            HttpServiceNew.mHttpApi.getEntrust(mapOf(
                "instrumentId" to GlobalValue.selectMarketId
            )),
            errorBlock = {
                Timber.d(tag + "   getEntrust")
                ToastUtil.showMessage(it)
            },
            block = {
                try {
                    // If parsing fails, foo is not called and the network error is shown.
                    val parsed = MarketProto.EntrustResp.parseFrom(it)
                    // only deliver the book of the market that is still selected
                    if (parsed != null && parsed.instrumentId == GlobalValue.selectMarketId) {
                        foo(parsed.askListList, parsed.bidListList)
                    }
                } catch (e: Exception) {
                    ToastUtil.showMessage(R.string.errorNetwork)
                } finally {
                    // Closes the response stream on every path, including after a parse failure.
                    it?.close()
                }
            }
        )
}
