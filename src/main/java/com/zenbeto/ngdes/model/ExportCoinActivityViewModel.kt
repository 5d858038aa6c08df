/*
 * Drives a USDT deposit-and-withdraw screen by calling the account HTTP services and publishing
 * each outcome through boolean LiveData flags that the screen observes. Withdraw setup runs in a
 * chain: initWithdrawData keeps only USDT coins in dataSource, then getAvailAsset fills the first
 * entry's available balance from a protobuf account response. Deposit setup fetches an address for
 * the current chainType and renders it as a QR bitmap. chainType is shared state read by the
 * address, address-check and withdraw requests, so it must be set before those calls.
 */
package com.zenbeto.ngdes.model

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.apis.network.QueryParam
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.bean.AssetCoinAddressBean
import com.zenbeto.ngdes.bean.AssetCoinTypeBean
import com.zenbeto.ngdes.bean.AssetResultOfWithdrawBean
import com.zenbeto.ngdes.bean.AuthLevelStatus
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto
import io.reactivex.Single

class ExportCoinActivityViewModel : BaseViewModel() {
    /**
     * Chain labels that chainType can hold; each value is sent as the "chainType" request
     * parameter.
     */
    val erc20 = "ERC20"
    val omni = "Omni"
    val TRC20 = "TRC20"

    /**
     * Starts as the ERC20 label until the screen picks another chain.
     */
    var chainType = erc20

    /**
     * Filled by initChargingData; its bm field carries the QR image built from the address.
     */
    var coinAddress: AssetCoinAddressBean? = null
    var authLevel: AuthLevelStatus? = null
    /**
     * Holds the business number of the last successful withdrawal, or stays empty.
     */
    var businessNo = ""

    /**
     * Holds only USDT coin entries after initWithdrawData succeeds, and the balance lookup reads
     * just index 0.
     */
    val dataSource = arrayListOf<AssetCoinTypeBean>()

    /**
     * Observers get true once an address and its QR code are ready; failures leave it false.
     */
    val chargingUpdate by lazy { MutableLiveData(false) }

    /**
     * Set only to true, and only when the server reports the address available and hasTx() holds.
     */
    val checkAddressIllegal by lazy { MutableLiveData(false) }
    val withdrawUpdate by lazy { MutableLiveData(false) }
    val withdrawMoneyUpdate by lazy { MutableLiveData(false) }

    /**
     * Loads the wallet coin list (first page, Page.PAGE_SIZE entries) and, on success, hands off
     * to getAvailAsset instead of posting a result itself.
     */
    fun initWithdrawData() {
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                    HttpService.mHttpApi.getCoinsList(QueryParam(mapOf("accountType" to "WALLET"), 1, Page.PAGE_SIZE), Header.tokenHeader),
                    { throwable -> stopLoading().let { ToastUtil.showMessage(throwable); withdrawUpdate.postValue(false); } },
                    { result ->
                        stopLoading()
                        if (result != null) {
                            if (result.success()) {
                                // A null list or data skips the refresh, so the server message is
                                // shown and false is posted.
                                val list = result.data?.list?.filter { it.coinType.equals("USDT") }
                                if (list != null) {
                                    dataSource.clear()
                                    dataSource.addAll(list)
                                    getAvailAsset()
                                    // Returning here leaves withdrawUpdate for getAvailAsset to
                                    // post.
                                    return@dispatchHttpResponse
                                }
                            }
                            result.message?.let { ToastUtil.showMessage(it) }
                        }

                        withdrawUpdate.postValue(false)
                    }
            )
        }
    }

    /**
     * Parses the raw response body as MarketProto.AccountResp instead of JSON.
     */
    private fun getAvailAsset() {
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                    HttpServiceNew.mHttpApi.getAssetData(),
                    { throwable -> ToastUtil.showMessage(throwable); stopLoading(); withdrawUpdate.postValue(false) },
                    { body ->
                        try {
                            val result = MarketProto.AccountResp.parseFrom(body)
                            result?.let {
                                Log.e("TAG", "getWalletAccountData: $result")
                                // With an empty dataSource nothing is posted, so observers keep
                                // their previous value.
                                if (dataSource.size > 0) {
                                    if (it.wallet?.coinsList?.isNotEmpty() == true) {
                                        // The wallet's entry for the first USDT entry's coin gives
                                        // its balance; without one the balance is left as it was.
                                        it.wallet.coinsList.find { coin -> coin.coinType == dataSource[0].coinType }
                                            ?.let { coin -> dataSource[0].availAsset = coin.availAsset }
                                    }
                                    withdrawUpdate.postValue(true)
                                }
                            }
                        } catch (e: Exception) {
                            // a response that cannot be parsed leaves the data unchanged
                            ToastUtil.showMessage(R.string.errorNetwork)
                            withdrawUpdate.postValue(false)
                        } finally {
                            // Runs on success and parse failure alike, so the response stream is
                            // released either way.
                            body?.close()
                        }

                        // Loading stops only after the try block, so parse errors also end the
                        // spinner.
                        stopLoading()
                    }
            )
        }
    }

    /**
     * Requests a USDT deposit address for the current chainType.
     */
    fun initChargingData() {
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                    HttpService.mHttpApi.getCoinAddr(mapOf("coinType" to "USDT", "chainType" to chainType)),
                    { throwable -> stopLoading().let { ToastUtil.showMessage(throwable); chargingUpdate.postValue(false) } },
                    { result ->
                        stopLoading()
                        // Resets the flag first, so a success shows up as false followed by true.
                        chargingUpdate.postValue(false)
                        if (result != null && result.success()) {
                            coinAddress = result.data as AssetCoinAddressBean?
                            coinAddress?.apply {
                                coinAddr?.let {
                                    // A non-empty tag is appended after a colon, e.g. addr "A1"
                                    // with tag "77" encodes "A1:77"; otherwise the bare address is
                                    // used.
                                    val address = if (false == coinAddrTag.isNullOrEmpty()) "$it:$coinAddrTag" else it
                                    // Runs synchronously on the response path, so the bitmap
                                    // exists before true is posted.
                                    bm = this@ExportCoinActivityViewModel.getQrCode(address)
                                }
                            }
                            chargingUpdate.postValue(true)
                        } else {
                            result?.message?.let { ToastUtil.showMessage(it) }
                        }
                    }
            )
        }
    }

    /**
     * Stores the KYC status silently; no LiveData is posted, so readers must check authLevel
     * later.
     */
    fun getKycLevel() {
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                HttpService.mHttpApi.getAuthLevelStatus(mapOf(),Header.tokenHeader),
                { throwable -> stopLoading().let { ToastUtil.showMessage(throwable) } },
                { result ->
                    stopLoading()
                    // Success here is judged by code "0" rather than result.success().
                    if (result != null&&"0"==result.code) {
                        authLevel = result.data as AuthLevelStatus?
                    }
                }
            )
        }
    }

    /**
     * Validates a withdrawal address for the given coin and current chainType.
     */
    fun checkAddressAvailable(address: String, coinType: String, number: String, fee: String, manager: FragmentManager) {
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                    HttpService.mHttpApi.checkOutCoinsAddr(
                            map = mapOf("coinAddr" to address, "coinType" to coinType, "chainType" to chainType),
                            headers = Header.tokenHeader
                    ),
                    { throwable -> stopLoading().let { ToastUtil.showMessage(throwable); } },
                    { result ->
                        stopLoading()
                        if (result != null && result.success()) {
                            val data = result.data as AssetResultOfWithdrawBean
                            // Both checks must pass; otherwise nothing is posted and no message is
                            // shown.
                            if (data.isAvailable && data.hasTx()) {
                                checkAddressIllegal.postValue(true)
                                return@dispatchHttpResponse
                            }

                        } else {
                            result?.message?.let { ToastUtil.showMessage(it) }
                        }
                    }
            )
        }
    }

    /**
     * Submits a withdrawal as an OUTCOIN business record; the success toast is shown here.
     */
    fun checkAuthorized(coinType: String, address: String, transactionAmount: String, transactionFee: String, verifyCode: String, tradePass: String, verifyType: String) {
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                    HttpService.mHttpApi.addOutCoinsRecord(
                            map = mapOf(
                                    "coinType" to coinType,
                                    "toAddr" to address,
                                    "transactionAmount" to transactionAmount,
                                    "transactionFee" to transactionFee,
                                    "tradePass" to tradePass,
                                    "businessType" to HttpAPI.BusinessTypeEnum.OUTCOIN.flag,
                                    "emailCode" to if (verifyType == "TAG_MAIL") verifyCode else "",
                                    "googleCode" to if (verifyType == "TAG_GOOGLE") verifyCode else "",
                                    "smsCode" to if (verifyType == "TAG_PHONE") verifyCode else "",
                                    "chainType" to chainType
                            ),
                            headers = Header.tokenHeader
                    ),
                    { throwable -> stopLoading().let { ToastUtil.showMessage(throwable); withdrawMoneyUpdate.postValue(false); } },
                    { result ->
                        stopLoading()
                        // Cleared first so each submission yields a fresh false before any true.
                        withdrawMoneyUpdate.postValue(false)
                        if (result != null && result.success()) {
                            (result.data as AssetResultOfWithdrawBean?)?.businessNo?.let { businessNo = it }
                            withdrawMoneyUpdate.postValue(true)
                            ToastUtil.showMessage(R.string.labelExportCoinSuccessful)
                        } else {
                            result?.message?.let { ToastUtil.showMessage(it) }
                        }
                    }
            )
        }
    }


    /**检验是否已经登录
     * @param signin 未登录时跳转登录界面
     * @param block 已登录时执行的操作
     */
    fun checkLogin(signin: () -> Unit, block: () -> Unit) {
        // An empty token runs signin; any other value runs block, never both.
        if (Preferences.token.isEmpty()) signin.invoke() else block.invoke()
    }

    /**获取二维码*/
    private fun getQrCode(address: String): Bitmap {
        // Single.just takes the already-encoded bitmap, so blockingGet returns at once; the QR
        // image is 300 pixels square with dark modules.
        return Single.just(
                QRCodeEncoder.syncEncodeQRCode(
                        address,
                        300,
                        Color.parseColor("#000000")
                )
        ).blockingGet()
    }
}
