/*
 * Runs an internal transfer screen: it fetches the user's available balance for one coin in a
 * chosen account, checks whether a recipient can receive a transfer, and submits the transfer,
 * publishing each result through LiveData fields that the UI observes. Each network call runs
 * inside launchWithCoroutinesStart and goes through dispatchHttpResponse, whose errorBlock or
 * block stops loading and shows messages. The balance comes as a protobuf stream from
 * HttpServiceNew, while the recipient check and the transfer use HttpService. checkLogin makes no
 * request and only picks one of two callbacks.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto
import java.io.InputStream

class AssetTransferInternalViewModel : BaseViewModel() {

    //用户可用资产
    val availBalance = MutableLiveData<String>(null)
    //转账成功监听
    val transferSuccessData = MutableLiveData<Boolean>(false)
    //通知账户信息更新
    val withdrawMoneyUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }
    //目标用户账户是否可用
    val targetAvail: MutableLiveData<Int> by lazy { MutableLiveData<Int>(0) }
    //账户信息
    var accountInfo : AccountInfoBean? = null
    //转账订单id
    var transferSuccessId : String? =null


    //获取余额
    fun getAvailAsset(coinType: String, sourceFlag: String) {
        getWalletAccountData(coinType, sourceFlag)
    }

    //获取账户数据
    private fun getWalletAccountData(coinType: String, sourceFlag: String) {
        launchWithCoroutinesStart {
            dispatchHttpResponse(http = HttpServiceNew.mHttpApi.getAssetData(),
                errorBlock = {
                    ToastUtil.showMessage(it)
                    stopLoading()
                },
                block = { inputStream: InputStream? ->
                    try {
                        // parseFrom reads the whole stream. A parse failure goes to the catch,
                        // which shows the network error toast and leaves availBalance unchanged.
                        val reqBean = MarketProto.AccountResp.parseFrom(inputStream)
                        // Only a response of type "ALL" is handled. Any other type, or a null
                        // result, posts nothing but still reaches stopLoading.
                        when (reqBean?.type) {
                            "ALL" -> {
                                // sourceFlag picks which account section to read (otc, wallet or
                                // perpetual). A flag that matches none of the three posts nothing.
                                when (sourceFlag) {
                                    TransferAccountType.FIAT.flag -> {
                                        //法币账户，收付款
                                        val fiatAccount = reqBean.otc
                                        // An absent or empty coin list leaves availBalance
                                        // unchanged. Otherwise the available amount of the
                                        // entry for coinType is posted, or null without one.
                                        if(fiatAccount?.coinsList!=null&&fiatAccount.coinsList.size>0) {
                                            availBalance.postValue(
                                                fiatAccount.coinsList.find { it.coinType == coinType }?.availAsset
                                            )
                                        }
                                    }
                                    TransferAccountType.WALLET.flag -> {
                                        //钱包账户，交易
                                        val walletAccount = reqBean.wallet
                                        // Same rule as the fiat branch, applied to the wallet
                                        // section.
                                        if(walletAccount?.coinsList!=null&&walletAccount.coinsList.size>0) {
                                            availBalance.postValue(
                                                walletAccount.coinsList.find { it.coinType == coinType }?.availAsset
                                            )
                                        }
                                    }
                                    TransferAccountType.PERPETUAL.flag -> {
                                        //合约账户
                                        val swapAccount = reqBean.perpetual
                                        // Same rule again, applied to the perpetual section.
                                        if(swapAccount?.coinsList!=null&&swapAccount.coinsList.size>0) {
                                            availBalance.postValue(
                                                swapAccount.coinsList.find { it.coinType == coinType }?.availAsset
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtil.showMessage(R.string.errorNetwork)
                    } finally {
                        // Closing in finally releases the stream whether parsing succeeds or
                        // throws, and stopLoading runs after it in both cases.
                        inputStream?.close()
                    }
                    stopLoading()
                })
        }
    }

    //判断账户是否可用
    fun checkTargetAvail(toUser: String) {
        val params = mapOf("toUser" to toUser)
        launchWithCoroutinesStart {
            dispatchHttpResponse(http = HttpService.mHttpApi.checkTargetAvail(params),
                errorBlock = {
                    setMessage(it)
                    stopLoading()
                },
                block = {
                    stopLoading()
                    if (it != null) {
                        // targetAvail has three states: 0 is the initial value, 1 means the
                        // recipient is usable, and -1 means the server answered with code "10007".
                        // Any other failure only shows the message and leaves targetAvail as it
                        // was.
                        if(it.success()){
                            targetAvail.postValue(1)
                        }else if(it.code == "10007"){
                            targetAvail.postValue(-1)
                        }else{
                            setMessage(it.message)
                        }
                    }
                })
        }
    }

    //转账
    fun transferInternalConfirm(toUser:String,amount:String,coinType:String,verifyCode:String,tradePass:String,verifyType:String){
        // Only the code field that matches verifyType gets verifyCode, and the other two are sent
        // empty. For example, verifyType "TAG_GOOGLE" with code "123456" sends googleCode
        // "123456", emailCode "" and smsCode "". A verifyType outside the three tags sends all
        // three empty.
        val formMap = mapOf(
            "toUser" to toUser,
            "amount" to amount,
            "coinType" to coinType,
            "tradePass" to tradePass,
            "businessType" to HttpAPI.BusinessTypeEnum.PRETRANSFER.flag,
            "emailCode" to if (verifyType == "TAG_MAIL") verifyCode else "",
            "googleCode" to if (verifyType == "TAG_GOOGLE") verifyCode else "",
            "smsCode" to if (verifyType == "TAG_PHONE") verifyCode else ""
        )
        launchWithCoroutinesStart {
            dispatchHttpResponse(http = HttpService.mHttpApi.transferInternalConfirmNew(formMap),
                    errorBlock = {
                        stopLoading()
                        ToastUtil.showMessage(it)
                    },
                    block = {
                        if (it != null) {
                            stopLoading()
                            // Any server message is shown, whether the transfer succeeded or
                            // failed.
                            it.message?.let { ToastUtil.showMessage(it) }
                            if(it.success()){
                                // The order id is stored before the success flag is posted, so an
                                // observer reacting to transferSuccessData can read
                                // transferSuccessId.
                                transferSuccessId = it.data
                                transferSuccessData.postValue(true)
                            }
                        }
                    })
        }
    }


    //判断是否登陆
    fun checkLogin(signin: () -> Unit, block: () -> Unit) {
        // An empty stored token counts as logged out. Both callbacks run directly on the caller's
        // thread.
        if (Preferences.token.isEmpty()) {
            signin()
        } else {
            block()
        }
    }

}
