/*
 * Places fiat orders, reads the USDT balance available in a chosen account and checks for an order
 * already in progress, publishing each outcome through LiveData fields observed elsewhere. Every
 * request runs inside launchWithCoroutinesStart and passes through dispatchHttpResponse, whose
 * first lambda handles failure and second handles the server reply. tradeFiat and detectedOrder
 * return at once while isLoadingNow() is true, so a repeated call during a request is dropped;
 * getWalletAccountData has no such check. Every callback path in the three requests calls
 * stopLoading.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.FiatOrderBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto

class FiatTradeViewModel : BaseViewModel() {
    val orderIdData = MutableLiveData<Long>()
    var availOtcAsset = MutableLiveData<String>()
    /**
     * Set false on a failed request and true after any server reply, even one where success() is
     * false or the result is null, so it signals completion rather than success.
     */
    val isDone = MutableLiveData(false)

    /**
     * All four parameters are sent as string values; entrustmentId 42 is sent as "42".
     */
    fun tradeFiat(assetPassword: String, entrustmentId: Long, volume: String, amount: String) {
        if (isLoadingNow()) {
            return
        }

        launchWithCoroutinesStart {
            val map = mapOf(
                "assetPassword" to assetPassword,
                "entrustmentId" to entrustmentId.toString(),
                "volume" to volume,
                "amount" to amount
            )

            val tokenHeader = Header.getTokenHeader()

            val httpApi = HttpService.mHttpApi
            dispatchHttpResponse(
                httpApi.createOrder(map, tokenHeader),
                {
                    stopLoading()
                    setMessage(it)
                    isDone.postValue(false)
                },
                { result: DetailDataResult<FiatOrderBean>? ->
                    result?.let {
                        if (it.success()) {
                            val fiatOrderBean = it.data as FiatOrderBean
                            // The order id is posted only on success, so observers of orderIdData
                            // do not fire for rejected orders.
                            orderIdData.postValue(fiatOrderBean.otcOrderId)
                            setResourceCode(R.string.labelSuccess)
                        } else {
                            setMessage(it.message)
                        }
                    }
                    isDone.postValue(true)
                    stopLoading()
                })
        }

    }

    // 获取钱包账户信息
    fun getWalletAccountData(sourceFlag: String) {
        launchWithCoroutinesStart {
            val httpApi = HttpServiceNew.mHttpApi
            dispatchHttpResponse(
                httpApi.getAssetData(),
                {
                    ToastUtil.showMessage(it)
                    stopLoading()
                },
                {
                    // use closes the response stream after parsing; a null stream skips parsing
                    // but still reaches stopLoading below.
                    it?.use { input ->
                        try {
                            val backData = MarketProto.AccountResp.parseFrom(input)
                            if (null != backData) {
                                // Only replies whose type is "ALL" are read; any other type leaves
                                // availOtcAsset holding its previous value.
                                if (null != backData.type && backData.type == "ALL") {
                                    if (sourceFlag == TransferAccountType.FIAT.flag) {
                                        if (null != backData.otc && null != backData.otc.coinsList && backData.otc.coinsList.size > 0) {
                                            // Only the USDT entry's available amount is used ("0"
                                            // without one). This LiveData receives the value for
                                            // whichever account sourceFlag selects.
                                            availOtcAsset.postValue(backData.otc.coinsList.find { coin -> coin.coinType == "USDT" }?.availAsset ?: "0")
                                        }
                                    } else if (sourceFlag == TransferAccountType.WALLET.flag) {
                                        // As with the other accounts, a missing or empty coin list
                                        // posts nothing rather than "0".
                                        if (null != backData.wallet && null != backData.wallet.coinsList && backData.wallet.coinsList.size > 0) {
                                            availOtcAsset.postValue(backData.wallet.coinsList.find { coin -> coin.coinType == "USDT" }?.availAsset ?: "0")
                                        }
                                    } else if (sourceFlag == TransferAccountType.PERPETUAL.flag) {
                                        if (null != backData.perpetual && null != backData.perpetual.coinsList && backData.perpetual.coinsList.size > 0) {
                                            availOtcAsset.postValue(backData.perpetual.coinsList.find { coin -> coin.coinType == "USDT" }?.availAsset ?: "0")
                                        }
                                    }
                                }
                            }
                        } catch (ignored: Exception) {
                            // A parse failure is reported as a network error toast instead of
                            // going through the failure lambda.
                            ToastUtil.showMessage(R.string.errorNetwork)
                        }
                    }
                    stopLoading()
                })
        }
    }

    /**
     * Holds the id returned by detectedOrder's last successful reply and is cleared on failure or
     * an unsuccessful reply.
     */
    var curOrderID: String? = null

    // 订单检测是否成功
    val detectResult = MutableLiveData(false)

    //检测是否存在进行中的订单
    fun detectedOrder() {
        if (isLoadingNow()) {
            return
        }
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                HttpService.mHttpApi.detectedOrder(Header.getTokenHeader()),
                {
                    stopLoading()
                    setMessage(it)
                    curOrderID = null
                },
                {
                    it?.let {
                        if (it.success()) {
                            // Only ever set to true here, so once a detection succeeds the value
                            // stays true for later calls that fail.
                            detectResult.postValue(true)
                            // The reply's data is cast to String; the id is stored alongside
                            // detectResult for callers to read afterwards.
                            curOrderID = it.data as String
                        } else {
                            curOrderID = null
                            setMessage(it.message)
                        }
                    }
                    stopLoading()
                }
            )
        }
    }
}
