/*
 * Holds the state of a perpetual-contract trading screen and runs its network calls, publishing
 * outcomes to the UI through Boolean LiveData flags and parsed protobuf fields. Most public
 * methods first post true to a progress flag, then hand a suspend lambda to
 * launchWithCoroutinesWithLoading. That lambda builds a request object around this view model, so
 * the object can read and write the shared fields and flags. getHomeList, closeAPositionAll and
 * fundingRate instead call dispatchHttpResponse with an error callback and a result callback. Some
 * fields are cleared before a call so each load begins empty.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.apis.network.DetailResult
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AssetCoinAddressBean
import com.zenbeto.ngdes.bean.SposllBean
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto
import java.io.InputStream
import timber.log.Timber

class NewPerpetualTradeViewModel : BaseViewModel() {
    /**
     * Used as the prefix of the Timber debug lines written by the error callbacks.
     */
    val tag: String = "fasdrteqrwefb"
    /**
     * These four protobuf holders start as null and nothing in this class assigns them, so readers
     * must handle null.
     */
    var askListList: MutableList<MarketProto.Ask>? = null
    var bidListList: MutableList<MarketProto.Bid>? = null
    var userAssetsNew: MarketProto.AssetResp? = null
    var positionListsNew: MarketProto.PositionResp? = null
    var orderRespListsNew: MarketProto.OrderResp? = null
    /**
     * Leverage chosen for a new order; setMCurrentPerpetualLeverage sets it before launching the
     * request, and only when isItem is false.
     */
    var newOrderLever: String = ""

    /***接口回调数据*/
    var stopOrderResp = arrayListOf<SposllBean>()
    /**
     * Cleared at the start of getStopProfitAndStopLossData, so each load of stop orders starts
     * from an empty list.
     */
    var stopOrderRespList = arrayListOf<MarketProto.StopOrder>()
    /**
     * Reset to null by getStopOrdersByInstrument before that method launches its request.
     */
    var tpb: TransformPositionBean? = null

    /**
     * Each flag is created lazily on first access, so observers and senders share one instance per
     * view model. postValue lets the request code set them from any thread.
     */
    val stopProfitAndStopLossUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val assetUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val positionListsNewUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val orderRespListsNewUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val listUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val clearPositionDataUpdata: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val leverageUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val showOrDismisProgressUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val leverageDismisDialogUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val newDialogProgressUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val progressUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val stopOrdersByInstrumentSuccessUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val placeAnOrderSuccessUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val stopOrderRevokedUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val stopOrderAppliedUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val fundingRateErrorUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /**
     * getStopOrdersByInstrument sets this field to an empty string. Its parameter of the same name
     * shadows the field, so the argument is still forwarded unchanged.
     */
    var triggerOrderType = "";


    fun getAsset(marketId: String) {
        launchWithCoroutinesWithLoading(getAssetRequest(marketId))
    }

    fun getHomeList(foo: (MutableList<MarketProto.Market>) -> Unit) {

        // The request is sent with an empty query map. Errors are logged and shown as a toast, and
        // the response stream goes to parseMarketResponse, which delivers the market list to foo.
        dispatchHttpResponse(HttpServiceNew.mHttpApi.getHomeList(emptyMap()), {
            Timber.d("$tag   getHomeList");
            ToastUtil.showMessage(it)
        }, getHomeListResult(foo))

    }

    fun getEntrust(foo: (List<MarketProto.Ask>, List<MarketProto.Bid>) -> Unit) {
        launchWithCoroutinesWithLoading(getEntrustRequest(foo))
    }


    fun positionList(instrumentId: String) {
        launchWithCoroutinesWithLoading(positionListRequest())
    }

    fun realOrders(instrumentId: String) {
        launchWithCoroutinesWithLoading(realOrdersRequest())
    }

    fun getStopProfitAndStopLossData() {
        stopOrderRespList.clear()
        launchWithCoroutinesWithLoading(getStopProfitAndStopLossDataRequest())
    }


    fun sposllCancelAll(instrumentId: String,
                        posiDirection: String,
                        triggerOrderType: String,) {
        // Posted before the launch so dialog progress shows while the call runs. sposllCancelAll,
        // sendPerpetualOrder, stopProfitAndStopLossRevokeOrder, setMCurrentPerpetualLeverage and
        // applyStopOrder use this flag. cancelOrder, cancelAllPlanOrder, cancelAllOrder and
        // closeAPositionAll use showOrDismisProgressUpdate instead.
        newDialogProgressUpdate.postValue(true)
        launchWithCoroutinesWithLoading(sposllCancelAllRequest(
            instrumentId,posiDirection,triggerOrderType))
    }



    /**
     * isOrder defaults to false; all nine values are forwarded unchanged to
     * sendPerpetualOrderRequest.
     */
    fun sendPerpetualOrder(instrumentId: String,
                           direction: String,
                           limitPrice: String,
                           orderPriceType: String,
                           volumeTotalOriginal: String,
                           combOffsetFlag: String,
                           stopProfitPrice: String,
                           stopLossPrice: String,
                           isOrder: Boolean = false) {
        newDialogProgressUpdate.postValue(true)
        launchWithCoroutinesWithLoading(sendPerpetualOrderRequest(instrumentId,direction,limitPrice,
        orderPriceType,volumeTotalOriginal,combOffsetFlag,stopProfitPrice,stopLossPrice,isOrder))
    }


    fun closeAPositionAll() {
        showOrDismisProgressUpdate.postValue(true)
        // closeAllPositions takes no arguments, and the parsed result goes to
        // closeAPositionAllResult.
        dispatchHttpResponse(HttpService.mHttpApi.closeAllPositions(), {
            Timber.d("$tag   closeAPositionAll");
            // The progress shown at the start is dismissed here on failure. Success handling is
            // left to closeAPositionAllResult.
            showOrDismisProgressUpdate.postValue(false)
            ToastUtil.showMessage(it)
        }, closeAPositionAllResult())
    }

    fun cancelOrder(orderId: String) {
        showOrDismisProgressUpdate.postValue(true)
        launchWithCoroutinesWithLoading(cancelOrderRequest(orderId))
    }

    fun stopProfitAndStopLossRevokeOrder(stopOrderId: String, isCancelLoss: Boolean) {
        newDialogProgressUpdate.postValue(true)
        launchWithCoroutinesWithLoading(stopProfitAndStopLossRevokeOrderRequest(stopOrderId, isCancelLoss))
    }

    fun cancelAllPlanOrder() {
        showOrDismisProgressUpdate.postValue(true)
        launchWithCoroutinesWithLoading(cancelAllPlanOrderRequest())
    }

    fun cancelAllOrder() {
        showOrDismisProgressUpdate.postValue(true)
        launchWithCoroutinesWithLoading(cancelAllOrderRequest())
    }




    fun setMCurrentPerpetualLeverage(
        isItem: Boolean,
        marketId: String,
        value: String
    ) {
        // For example, isItem false with value "20" stores "20" in newOrderLever, then sends
        // marketId and "20". With isItem true, newOrderLever keeps its old value and only the
        // request is sent.
        if (!isItem) {
            newOrderLever = value
        }
        newDialogProgressUpdate.postValue(true)
        launchWithCoroutinesWithLoading(setMCurrentPerpetualLeverageRequest(marketId, value, isItem))
    }


    fun applyStopOrder(
        instrumentId: String,
        stopProfitPrice: String,
        stopLossPrice: String,
        direction: String,
        triggerType: String,
        triggerVolume: String,
        triggerOrderType: String
    ) {
        newDialogProgressUpdate.postValue(true)
        launchWithCoroutinesWithLoading(applyStopOrderRequest(instrumentId,stopProfitPrice,
        stopLossPrice,direction,triggerType,
        triggerVolume,triggerOrderType))
    }

    fun getStopOrdersByInstrument(
        bean: TransformPositionBean,
        instrumentId: String,
        posiDirection: String,
        triggerOrderType: String
    ) {
        // This load signals through progressUpdate rather than the dialog flag. The three resets
        // that follow run before the launch, so results from an earlier position do not remain
        // while the new request is in flight.
        progressUpdate.postValue(true)
        this.triggerOrderType = ""
        tpb = null
        stopOrderResp.clear()
        launchWithCoroutinesWithLoading(getStopOrdersByInstrumentRequest(instrumentId,posiDirection,
        triggerOrderType,bean))
    }

    /**
     * Holds the last parsed funding rate; null means no result yet, or a new request is in
     * progress.
     */
    val fundingRate:MutableLiveData<MarketProto.FundingRateResp> by lazy { MutableLiveData<MarketProto.FundingRateResp>() }
    fun fundingRate() {
        // Posting null first clears the earlier rate, so observers do not show stale data while
        // the new request runs.
        fundingRate.postValue(null)
        // The instrument id comes from GlobalValue.selectMarketId, not from a parameter, so it
        // must be set before this call.
        dispatchHttpResponse(
            HttpServiceNew.mHttpApi.fundingRate(mapOf(
                Pair("instrumentId",GlobalValue.selectMarketId)
            )),
            {
                Timber.d("$tag   fundingRate")
                fundingRateErrorUpdate.postValue(true)

            },
            {
                try {
                    // The response body is read as a protobuf FundingRateResp; a null stream or
                    // malformed bytes end up in the catch blocks below.
                    val fundingRateResp = MarketProto.FundingRateResp.parseFrom(it)
                    fundingRate.postValue(fundingRateResp)
                } catch (e: Exception) {
                    // Ordinary exceptions only raise the error flag and are swallowed.
                    fundingRateErrorUpdate.postValue(true)
                } catch (e: Throwable) {
                    // Any other Throwable raises the same flag but is rethrown, so it still
                    // reaches the caller.
                    fundingRateErrorUpdate.postValue(true)
                    throw e
                }finally {
                    // Runs on every path; the safe call skips closing when the stream is null.
                    it?.close()
                }
            }
        )
    }

    // Request bodies run by launchWithCoroutinesWithLoading; each hands its work to the request
    // class beside this view model.
    private fun getHomeListResult(foo: (MutableList<MarketProto.Market>) -> Unit): suspend (InputStream?) -> Unit =
        { parseMarketResponse(it, foo) }

    /**
     * Each builder returns a lambda that constructs a fresh request object every time it runs, so
     * no request state carries over between calls.
     */
    private fun positionListRequest(): suspend () -> Unit = { PositionListRequest(this)() }

    private fun realOrdersRequest(): suspend () -> Unit = { RealOrdersRequest(this)() }

    private fun getStopProfitAndStopLossDataRequest(): suspend () -> Unit = { StopProfitAndStopLossDataRequest(this)() }

    private fun sposllCancelAllRequest(instrumentId: String, posiDirection: String, triggerOrderType: String): suspend () -> Unit =
        { SposllCancelAllRequest(this, instrumentId, posiDirection, triggerOrderType).invoke() }

    /**
     * Unlike the other builders, this one receives the DetailResult parsed by dispatchHttpResponse
     * and passes it to CloseAPositionAllResult.
     */
    private fun closeAPositionAllResult(): suspend (DetailResult<AssetCoinAddressBean>?) -> Unit = { CloseAPositionAllResult(this)(it) }

    private fun cancelOrderRequest(orderId: String): suspend () -> Unit = { CancelOrderRequest(this, orderId)() }

    private fun stopProfitAndStopLossRevokeOrderRequest(stopOrderId: String, isCancelLoss: Boolean): suspend () -> Unit =
        { StopProfitAndStopLossRevokeRequest(this, stopOrderId, isCancelLoss).invoke() }

    private fun cancelAllPlanOrderRequest(): suspend () -> Unit = { CancelAllPlanOrderRequest(this)() }

    /**
     * Started with run() here and in applyStopOrderRequest, where the other builders invoke the
     * request object directly.
     */
    private fun cancelAllOrderRequest(): suspend () -> Unit = { CancelAllOrderRequest(this).run() }

    private fun applyStopOrderRequest(
        instrumentId: String, stopProfitPrice: String, stopLossPrice: String, direction: String,
        triggerType: String, triggerVolume: String, triggerOrderType: String
    ): suspend () -> Unit = {
        ApplyStopOrderRequest(this, instrumentId, stopProfitPrice, stopLossPrice, direction,
            triggerType, triggerVolume, triggerOrderType).run()
    }

    /**
     * Every property is nullable and defaults to an empty string, so an instance can be built with
     * no arguments, yet any field may still hold an explicitly passed null.
     */
    data class QueryStopOrdersByStatusData(
        val instrumentId: String? = "",
        val stopOrderId: String? = "",
        val orderSysId: String? = "",
        val direction: String? = "",
        val orderPriceType: String? = "",
        val orderTypeName: String? = "",
        val showType: String? = "",
        val combOffsetFlag: String? = "",
        val limitPrice: String? = "",
        val triggerPrice: String? = "",
        val volumeTotalOriginal: String? = "",
        val orderTime: String? = "",
        val stopDirectionType: String? = "",
    )

}
