/*
 * Backs the savings (balance-profit) screens by calling the asset and savings HTTP APIs and
 * handing the results to the UI. Single results go into LiveData fields. List and detail results
 * go into the plain fields recordSource, rateSource and savingRecordDetailBean, and needRefresh
 * turning true tells observers to read them. Record paging keeps its state in startIndex and
 * noMoreData. Call refreshRecord first, then getMoreRecord for later pages. Methods started with
 * launchWithCoroutinesStart call stopLoading themselves on both the success and the error path.
 */
package com.zenbeto.ngdes.activities.assets

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.apis.network.PageArray2
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.bean.RateStatementBean
import com.zenbeto.ngdes.bean.SavingAccountBean
import com.zenbeto.ngdes.bean.SavingAgreementBean
import com.zenbeto.ngdes.bean.SavingRecordBean
import com.zenbeto.ngdes.bean.SavingRecordDetailBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AssetBalanceProfitModel : BaseViewModel() {

    /**
     * Set once a records page comes back null or empty. While it is set, getSavingRecords only
     * shows a toast, and only refreshRecord clears it.
     */
    private var noMoreData = false
    /**
     * Filled by getSavingRecordDetail. Readers should wait until needRefresh becomes true before
     * reading it.
     */
    var savingRecordDetailBean:SavingRecordDetailBean?=null

    /**
     * Collects the records pages in order. It is cleared only when page 1 arrives, and it is
     * changed only on the main thread.
     */
    var recordSource = ArrayList<SavingRecordBean>()

    /**
     * Holds only the latest rate statement page. Each successful fetch replaces the whole list
     * instead of adding to it.
     */
    var rateSource = ArrayList<RateStatementBean>()

    /**
     * Exposed through getAccountAgreement as the mutable object. It gets a value only when a
     * successful response carries data.
     */
    private val  accountAgreement : MutableLiveData<SavingAgreementBean> = MutableLiveData()
    fun getAccountAgreement() = accountAgreement

    /**
     * Starts at 0 and becomes 1 after the account is opened. Nothing here sets it back to 0.
     */
    val openAccount : MutableLiveData<Int>  = MutableLiveData(0)
    /**
     * Both applySaving and applyRedemption post 1 here, so an observer cannot tell which request
     * succeeded.
     */
    val applyConfirm : MutableLiveData<Int>  = MutableLiveData(0)

    var assetSavingData : MutableLiveData<SavingAccountBean> = MutableLiveData()
    /**
     * Posted true after new data, and also after records errors, so it marks the end of a request
     * rather than always new content. refreshRecord and getMoreRecord clear it with setValue,
     * which LiveData allows only on the main thread.
     */
    var needRefresh: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Holds the 1-based page number for records, which rises by one after each successful page.
     * getRateStatementData sends it as well but never changes it.
     */
    var startIndex = 1

    /**
     * 主账户，钱包账户，合约账户可用余额
     */
    val availBalance = MutableLiveData<String>(null)

    /**
     * Reads the account response as a protobuf stream and handles only the "ALL" type. For
     * example, with the wallet flag and wallet coins BTC and USDT where USDT has availAsset
     * "12.5", it posts "12.5". If the wallet has only BTC, it posts null.
     */
    fun getWalletAccountData(sourceFlag: String) {
        launchWithCoroutinesStart{
            dispatchHttpResponse(http = HttpServiceNew.mHttpApi.getAssetData(),
                errorBlock = {
                    ToastUtil.showMessage(it)
                    stopLoading()
                },
                block = { inputStream ->
                    inputStream.use {
                        try {
                            // Parsing reads the whole stream. A parse failure, or any other
                            // exception in this block, shows the generic network error.
                            // stopLoading still runs afterwards, outside the use block.
                            val accountResp = MarketProto.AccountResp.parseFrom(inputStream)
                            if (accountResp != null) {
                                accountResp.let {
                                    when (it.type) {
                                        "ALL" -> {
                                            // Picks the account section matching sourceFlag and
                                            // posts the available amount of its USDT entry (null
                                            // without one). An unknown flag, a missing section or
                                            // an empty coin list posts nothing.
                                            if (sourceFlag == TransferAccountType.FIAT.flag) {
                                                it.otc?.let {
                                                    if (it.coinsList != null && it.coinsList.size > 0) {
                                                        availBalance.postValue(it.coinsList.find { coin -> coin.coinType == "USDT" }?.availAsset)
                                                    }
                                                }
                                            } else if (sourceFlag == TransferAccountType.WALLET.flag) {
                                                it.wallet?.let {
                                                    if (it.coinsList != null && it.coinsList.size > 0) {
                                                        availBalance.postValue(it.coinsList.find { coin -> coin.coinType == "USDT" }?.availAsset)
                                                    }
                                                }
                                            } else if (sourceFlag == TransferAccountType.PERPETUAL.flag) {
                                                it.perpetual?.let {
                                                    if (it.coinsList != null && it.coinsList.size > 0) {
                                                        availBalance.postValue(it.coinsList.find { coin -> coin.coinType == "USDT" }?.availAsset)
                                                    }
                                                }
                                            } else {
                                            }

                                        }
                                        else -> {
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            ToastUtil.showMessage(R.string.errorNetwork)
                        }
                    }
                    stopLoading()
                }
            )
        }
    }

    /**
     * Runs only when logged in. Otherwise it sets the expired-login resource code and stops
     * loading without sending a request.
     */
    fun getBalanceProfitAccountData() {
        if (GlobalValue.isLogin()) {
            launchWithCoroutinesStart {
                dispatchHttpResponse(http = HttpService.mHttpApi.getAssetSavingData(),
                    errorBlock = {
                        ToastUtil.showMessage(it)
                        stopLoading()
                    },
                    block = {
                        stopLoading()
                        val information = it?.success() ?: throw NullPointerException()
                        when (information) {
                            true -> {
                                // The response can hold a list of accounts, but only the first
                                // element is posted. A null or empty list posts nothing, and the
                                // previous value stays.
                                val source = (it.data as List<SavingAccountBean?>?)
                                    ?.let {
                                        if (it.isNotEmpty()) it[0] else null
                                    }
                                source?.let {
                                    assetSavingData.postValue(source)
                                }
                            }
                            false -> {
                                val errorMessage = it.message
                                errorMessage?.let {
                                    ToastUtil.showMessage(errorMessage)
                                }
                            }
                        }
                    }
                )
            }
        } else {
            setResourceCode(R.string.goExpiredLogin)
            stopLoading()
        }
    }

    /**
     * Requests one page of rate statements of size Page.PAGE_SIZE, using the current startIndex.
     * It has no paging of its own and no no-more-data check.
     */
    fun getRateStatementData(){
        launchWithCoroutinesStart {
            dispatchHttpResponse(http = HttpService.mHttpApi.getRateStatementData(
                parameter = mapOf(
                    Pair("clientId", "") ,
                    Pair("startIndex", startIndex.toString()),
                    Pair("pageSize", Page.PAGE_SIZE.toString())),headers = Header.tokenHeader),
                errorBlock = { stopLoading(); ToastUtil.showMessage(it) },
                block = {
                    stopLoading()
                    when (it?.success() ?: throw NullPointerException()) {
                        true -> { (it.data as PageArray2<RateStatementBean>?)?.let {
                           // Clears the list before adding, so a null result leaves the list empty
                           // while needRefresh is still posted true.
                           rateSource.clear()
                            it.result?.let { result -> rateSource.addAll(result) }
                            needRefresh.postValue(true)
                        }
                        }
                        false -> {
                            val errorMessage = it.message
                            errorMessage?.let {
                                ToastUtil.showMessage(errorMessage)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Shows only a toast on failure, with nothing else to signal the failure to the UI.
     */
    fun getBalanceProfitAccountAgreement() {
        launchWithCoroutinesWithLoading{
            dispatchHttpResponse(http = HttpService.mHttpApi.getAssetSavingAgreement(Header.tokenHeader),
                errorBlock = {ToastUtil.showMessage(it)},
                block = {
                    when(it?.success() ?: throw NullPointerException()){
                        true -> {
                            (it.data as SavingAgreementBean?)?.let {
                                accountAgreement.postValue(it)
                            }
                        }
                        false -> {
                            val errorMessage = it.message
                            errorMessage?.let {
                                ToastUtil.showMessage(errorMessage)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Opens the savings account with only the token header. Success is reported only through
     * openAccount.
     */
    fun openSavingAccount() {
        launchWithCoroutinesWithLoading{
            dispatchHttpResponse(http = HttpService.mHttpApi.openSavingAccount(Header.tokenHeader),
                errorBlock = {ToastUtil.showMessage(it)},
                block = {
                    when(it?.success() ?: throw NullPointerException()){
                        true -> {
                            openAccount.postValue(1)
                        }
                        false -> {
                            val errorMessage = it.message
                            errorMessage?.let {
                                ToastUtil.showMessage(errorMessage)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Sends amount and coin as given, without checking them here. A successful response only posts
     * applyConfirm and does not refresh any balances.
     */
    fun applySaving(amount:String,coin:String){
        launchWithCoroutinesStart {
            dispatchHttpResponse(http = HttpService.mHttpApi.applySaving(
                parameter = mapOf(
                    Pair("amount", amount) ,
                    Pair("coin", coin)),
                headers = Header.tokenHeader),
                errorBlock = { ToastUtil.showMessage(it); stopLoading() },
                block = {
                    stopLoading()
                    when (it?.success() ?: throw NullPointerException()) {
                        true -> {
                            applyConfirm.postValue(1)
                        }
                        false -> { ToastUtil.showMessage(it.message ?: throw NullPointerException()) }
                    }
                })
        }
    }


    /**
     * Posts applyConfirm only when the success flag is true and code is also "0". For example,
     * success with code "1" shows the server message and posts nothing.
     */
    fun applyRedemption(amount:String,coin:String){
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(http = HttpService.mHttpApi.applyRedemption(
                parameter = mapOf(
                    Pair("amount", amount) ,
                    Pair("coin", coin)),
                headers = Header.tokenHeader),
                errorBlock = { ToastUtil.showMessage(it) },
                block = {
                    when (it?.success() ?: throw NullPointerException()) {
                        true -> {
                            it?.let {
                                if (it.code == "0"){
                                    applyConfirm.postValue(1)
                                }else{
                                    it.message?.let {
                                        ToastUtil.showMessage(it)
                                    }
                                }
                            }
                        }
                        false -> { ToastUtil.showMessage(it.message ?: throw NullPointerException()) }
                    }
                })
        }
    }

    /**
     * Resets paging to page 1 and clears noMoreData before loading. recordSource is not cleared
     * yet, because that happens when page 1 arrives.
     */
    fun refreshRecord(type:String){
        startIndex = 1
        needRefresh.setValue(false)
        noMoreData = false
        getSavingRecords("",startIndex, Page.PAGE_SIZE, type)
    }

    /**
     * Requests the page in startIndex, which the last successful page has already advanced. If
     * noMoreData is set, it only shows a toast.
     */
    fun getMoreRecord(type:String){
        needRefresh.setValue(false)
        getSavingRecords("",startIndex, Page.PAGE_SIZE, type)
    }

    /**
     * The startIndex parameter hides the field with the same name, so the code below uses the
     * qualified field to decide on clearing and to advance the page. Example: a refresh loads page
     * 1, the list is cleared and filled, and the field becomes 2. An empty page 2 adds nothing,
     * moves the field to 3 and sets noMoreData, so the next call only shows the toast.
     */
    private fun getSavingRecords(clientId:String,startIndex: Int, pageSize: Int, type:String){
        if (!noMoreData){
            launchWithCoroutinesStart {
                dispatchHttpResponse(http = HttpService.mHttpApi.getSavingRecords(
                    parameter = mapOf(
                        Pair("clientId", clientId) ,
                        Pair("startIndex", startIndex.toString()),
                        Pair("pageSize", pageSize.toString()),
                        Pair("type", type)),
                    headers = Header.tokenHeader),
                    errorBlock = { stopLoading(); ToastUtil.showMessage(it); needRefresh.postValue(true) },
                    block = {
                        stopLoading()
                        when (it?.success() ?: throw NullPointerException()) {
                            true -> { (it.data as PageArray2<SavingRecordBean>?)?.let {
                                // The list is cleared only when the first page arrives, not when
                                // the refresh starts, so the old rows stay visible while page 1 is
                                // loading. It changes on the main thread, together with its notice.
                                withContext(Dispatchers.Main) {
                                    // Checks the field, not the parameter. The field still equals
                                    // the requested page unless another call has advanced it in
                                    // the meantime.
                                    if (this@AssetBalanceProfitModel.startIndex == 1){
                                        recordSource.clear()
                                    }
                                    it.result?.let { result -> recordSource.addAll(result) }
                                    needRefresh.value = true
                                }
                                // Runs after the main-thread block for every non-null response
                                // data, including an empty page.
                                this@AssetBalanceProfitModel.startIndex++

                                if (it.result==null || it.result.isEmpty()){
                                    // An empty page is the only signal that the records have
                                    // ended. A short page that is not empty does not set this
                                    // flag.
                                    noMoreData = true
                                }

                            }
                            }
                            // Posts needRefresh true on failure, just as the error block does, so
                            // observers see the request end even without new rows.
                            false -> { ToastUtil.showMessage(it.message ?: throw NullPointerException()); needRefresh.postValue(true) }
                        }
                    })
            }
        }else{
            ToastUtil.showMessage(R.string.noMoreData)
        }
    }

    /**
     * Stores the detail in savingRecordDetailBean and posts needRefresh, the same flag the list
     * methods use. Observers have to know which request they started.
     */
    fun getSavingRecordDetail(statementId:String){
        launchWithCoroutinesStart {
            dispatchHttpResponse(http = HttpService.mHttpApi.getSavingRecordDetail(
                parameter = mapOf(Pair("statementId", statementId)),
                headers = Header.tokenHeader),
                errorBlock = { stopLoading(); ToastUtil.showMessage(it) },
                block = {
                    stopLoading()
                    when (it?.success() ?: throw NullPointerException()) {
                        true -> { (it.data as SavingRecordDetailBean?)?.let {
                            savingRecordDetailBean = it
                            needRefresh.postValue(true)
                        }
                        }
                        false -> { ToastUtil.showMessage(it.message ?: throw NullPointerException()) }
                    }
                })
        }
    }


}
