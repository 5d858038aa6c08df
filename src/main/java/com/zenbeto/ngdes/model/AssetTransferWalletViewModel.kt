/*
 * Loads one coin's available balance from a chosen account and submits transfers between named
 * accounts, publishing both results through LiveData. getAvailAsset hands off to
 * getWalletAccountData, which parses the response body as a protobuf AccountResp and posts the
 * matching coin's balance to availBalance. transferInternalConfirm sends the transfer request and
 * posts true or false to isTransferDone, storing the returned id first when it succeeds. Both
 * requests run through launchWithCoroutinesStart and dispatchHttpResponse, and stop loading on the
 * error path as well as the success path.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto

class AssetTransferWalletViewModel : BaseViewModel() {

    val availBalance = MutableLiveData<String>()
    /**
     * Starts false; only a response whose success() is true sets it to true, and every other
     * outcome posts false so observers always get an answer.
     */
    val isTransferDone = MutableLiveData(false)
    val otcAvail = MutableLiveData<MarketProto.Otc>()
    val walletAvail = MutableLiveData<MarketProto.Wallet>()
    val perpetualAvail = MutableLiveData<MarketProto.Perpetual>()

    /**
     * Assigned before isTransferDone is posted true, so an observer reacting to true can already
     * read the id.
     */
    var transferSuccessId: String? = null

    fun getAvailAsset(coinType: String, sourceFlag: String) {
        getWalletAccountData(coinType, sourceFlag)
    }

    private fun getWalletAccountData(coinType: String, sourceFlag: String) {
        launchWithCoroutinesStart({
            dispatchHttpResponse(HttpServiceNew.mHttpApi.getAssetData(),
                errorBlock = {
                    ToastUtil.showMessage(it)
                    stopLoading()
                }, block = {
                    try {
                        // A body that is not a valid AccountResp throws here, and the catch below
                        // turns that into a network-error toast instead of a crash.
                        val data = MarketProto.AccountResp.parseFrom(it)
                        data?.let { e ->
                            when (data.type) {
                                "ALL" -> {
                                    // Only a response of type "ALL" is handled; any other type
                                    // posts nothing. The balance shown is coinType's entry in the
                                    // account matching sourceFlag (null without one), and an empty
                                    // or absent coin list leaves availBalance unchanged.
                                    if (sourceFlag == TransferAccountType.FIAT.flag) {
                                        if (data.otc != null && data.otc.coinsList != null && data.otc.coinsList.size > 0) {
                                            // find returns the first coin whose coinType matches,
                                            // so with coins [BTC, USDT] and coinType "ETH" the
                                            // posted value is null rather than the old balance.
                                            availBalance.postValue(data.otc.coinsList.find { coin -> coin.coinType == coinType }?.availAsset)
                                        }
                                    } else if (sourceFlag == TransferAccountType.WALLET.flag) {
                                        if (data.wallet != null && data.wallet.coinsList != null && data.wallet.coinsList.size > 0) {
                                            availBalance.postValue(data.wallet.coinsList.find { coin -> coin.coinType == coinType }?.availAsset)
                                        }

                                    } else if (sourceFlag == TransferAccountType.PERPETUAL.flag) {
                                        if (data.perpetual != null && data.perpetual.coinsList != null && data.perpetual.coinsList.size > 0) {
                                            availBalance.postValue(data.perpetual.coinsList.find { coin -> coin.coinType == coinType }?.availAsset)
                                        }
                                    }
                                }
                            }

                        }

                    } catch (e: Exception) {
                        // Any exception inside the parse-and-post block ends here, after which
                        // loading is still stopped because the exception is caught.
                        ToastUtil.showMessage(R.string.errorNetwork)
                    } finally {
                        // Closes the response body whether or not parsing succeeded.
                        it?.close()
                    }
                    stopLoading()
                })
        })
    }


    /**
     * The four arguments go into the request as a string map unchanged; amount is not checked or
     * converted here.
     */
    fun transferInternalConfirm(
        coinType: String,
        amount: String,
        fromAccountName: String,
        toAccountName: String
    ) {
        launchWithCoroutinesStart({
            dispatchHttpResponse(
                HttpService.mHttpApi.transferWalletConfirm(
                    mapOf(
                        "fromAccountName" to fromAccountName,
                        "toAccountName" to toAccountName,
                        "amount" to amount,
                        "coinType" to coinType
                    )
                ), errorBlock = {
                    stopLoading()
                    ToastUtil.showMessage(it)
                    isTransferDone.postValue(false)
                }, block = {
                    it?.let {
                        // Loading stops and any server message is shown before the outcome is
                        // posted, for both success and failure.
                        stopLoading()
                        it.message?.let {
                            ToastUtil.showMessage(it)
                        }

                        // success() on the response alone decides the outcome; data is read as the
                        // id only in this branch.
                        if (it.success()) {
                            this.transferSuccessId = it.data
                            isTransferDone.postValue(true)
                        } else {
                            isTransferDone.postValue(false)
                        }
                    }
                })
        })
    }
}
