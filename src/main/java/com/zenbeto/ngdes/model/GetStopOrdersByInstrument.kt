/*
 * Fetches the stop orders for one instrument, direction and trigger type, and appends each one to
 * stopOrderResp as a SposllBean. It also stores the trigger type and position bean on the view
 * model. The progress indicator is cleared on both success and failure.
 * stopOrdersByInstrumentSuccessUpdate is posted whenever a response arrives, whether or not it
 * parses.
 */
package com.zenbeto.ngdes.model

import com.zenbeto.ngdes.bean.SposllBean
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto
import timber.log.Timber

internal fun NewPerpetualTradeViewModel.getStopOrdersByInstrumentRequest(
    instrumentId: String, posiDirection: String, triggerOrderType: String,
    bean: TransformPositionBean
): suspend () -> Unit = {
        dispatchHttpResponse(
            HttpServiceNew.mHttpApi.stopOrdersByInstrument(mapOf(
                "instrumentId" to instrumentId,
                "posiDirection" to posiDirection,
                "triggerOrderType" to triggerOrderType
            )),
            errorBlock = {
                Timber.d(tag + "   getStopOrdersByInstrument")
                ToastUtil.showMessage(it)
                progressUpdate.postValue(false)
            },
            block = {
                progressUpdate.postValue(false)
                try {
                    val parsed = MarketProto.StopOrderResp.parseFrom(it)
                    parsed?.run {
                        // If the list is absent, nothing below is assigned, so triggerOrderType
                        // and tpb keep their earlier values.
                        val stopOrdersList = stopOrdersList ?: return@run
                        // The qualified name targets the view model's property, because the bare
                        // name refers to the parameter.
                        this@getStopOrdersByInstrumentRequest.triggerOrderType = triggerOrderType
                        tpb = bean //委托的仓位
                        // every order after the first one of trigger type 2 gets the flag set
                        var tagCanModifyAndStop = false
                        // Positions are numbered from one. For trigger types 1, 2, 1 the beans get
                        // numbers 1, 2, 3 and flags false, false, true.
                        stopOrdersList.forEachIndexed { index, stopOrderBean ->
                            stopOrderResp.add(
                                SposllBean(
                                    stopOrderBean.id,
                                    stopOrderBean.instrumentId,
                                    index + 1,
                                    stopOrderBean.stopPrice.toString(),
                                    stopOrderBean.triggerVolume.toString(),
                                    false, stopOrderBean.triggerType, stopOrderBean.direction,
                                    stopOrderBean.notifyMsg, stopOrderBean.cantTriggerTag,
                                    tagCanModifyAndStop
                                )
                            )
                            if (!tagCanModifyAndStop) {
                                if (stopOrderBean.triggerType == 2) {
                                    tagCanModifyAndStop = true
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // an unreadable response is ignored
                } finally {
                    // Placed in finally so the update is posted even when parsing throws or the
                    // list is absent.
                    stopOrdersByInstrumentSuccessUpdate.postValue(true)
                    // The stream is closed only after the update has been posted.
                    it?.close()
                }
            }
        )
}
