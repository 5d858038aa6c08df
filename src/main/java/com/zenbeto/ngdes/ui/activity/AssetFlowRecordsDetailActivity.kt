/*
 * Shows the detail page for one asset record. The record's kind comes from a TransferType intent
 * extra, and its summary bean comes from a second extra. initDetailData stores that bean in one of
 * the nullable fields. It fills the screen directly for coin-in records; for the other kinds it
 * asks AssetTransferRecordsDetailsViewModel for the full detail by id. The LiveData observers
 * registered in init react to the view model's updates, and cancel results trigger a reload of the
 * same detail. The init…View methods toggle rows of one shared layout and write their TextViews,
 * so which rows end up visible depends on which branches have run.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AssetCoinOpInBean
import com.zenbeto.ngdes.bean.AssetCoinOpOutBean
import com.zenbeto.ngdes.bean.AssetFlowBean
import com.zenbeto.ngdes.bean.AssetFlowDetailBean
import com.zenbeto.ngdes.bean.AssetTransferDetailBean
import com.zenbeto.ngdes.bean.AssetTransferRecordBean
import com.zenbeto.ngdes.dialogs.GoSettingDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AssetTransferRecordsDetailsViewModel
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.toast
import com.zenbeto.ngdes.utils.TransferType
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * One activity serves every TransferType. The fields below are filled once in initDetailData, and
 * later callbacks read them to choose their branch.
 */
class AssetFlowRecordsDetailActivity : SkinBaseActivity() {
    /**
     * Shown in the type row by initInCoinView when a record has no chain type, whether it is null
     * or empty.
     */
    internal val CHAIN_TYPE_DEFAULT = "OMNI"
    /**
     * Summary of an ASSETFLOW record. Its walletOpType picks the branch in initFlowDescView and
     * initDetailView, and its id is used to request and reload the flow detail.
     */
    private var flowInfo: AssetFlowBean? = null
    /**
     * Shared by the TRANSFERWALLET and TRANSATION kinds. Both cancel handlers in getTransferStatus
     * take recordId from here, not from the fetched detail bean.
     */
    private var transferInfo: AssetTransferRecordBean? = null

    //出币bid
    internal var coinOutBid = ""
    /**
     * The default is replaced in initDetailData before anything reads it. getTransferStatus and
     * initTransatoinDetailView branch on this value.
     */
    private var walletType: TransferType = TransferType.TRANSFERWALLET

    /**
     * Non-null only when the screen was opened as COINOUT with a matching bean.
     * subscribeCancelRefresh uses this to decide between reloading the coin-out detail and
     * reloading the flow detail.
     */
    private var coinOutInfo : AssetCoinOpOutBean? = null
    /**
     * Set only on the COININ path, where the screen is filled from this bean alone with no
     * request.
     */
    private var coinInInfo : AssetCoinOpInBean? = null

    /**
     * Created on first access through getViewModel with this activity as owner, so every
     * subscription and request below shares one instance.
     */
    internal val assetViewModel: AssetTransferRecordsDetailsViewModel by lazy {
        getViewModel(this, AssetTransferRecordsDetailsViewModel::class.java)
    }
    /**
     * Intent keys. EXTRA_DETAIL_TYPE holds a serializable TransferType. EXTRA_DETAIL_INFO holds a
     * bean whose class must match that type, or the safe cast in initDetailData yields null.
     */
    companion object {
        const val EXTRA_DETAIL_TYPE = "EXTRA_DETAIL_TYPE"
        const val EXTRA_DETAIL_INFO = "EXTRA_DETAIL_INFO"
    }
    /**
     * The single layout holds rows for every record kind. The init…View methods show or hide those
     * rows per kind.
     */
    override fun setLayout(): Int {
        return R.layout.activity_asset_flow_records_detail
    }

    /**
     * All observers are registered before initDetailData starts any request, so each result
     * LiveData already has its observer when a response arrives.
     */
    override fun init() {
        subscribeBackListener()
        subscribeLoadingState()
        subscribeCancelRefresh()
        subscribeTransferCoins()
        subscribeFlowDetail()
        subscribeTransferDetail()
        subscribeCancelTransferRefresh()
        initDetailData()

    }

    /**
     * Drives the progress indicator from isLoading and toasts each message the view model posts.
     * Both observers are tied to this activity's lifecycle.
     */
    private fun subscribeLoadingState() {
        assetViewModel.isLoading.observe(this, Observer { if (it) progressShow() else progressDismis() })
        assetViewModel.message.observe(this, Observer { toast(it) })
    }


    /**
     * The title bar's back row behaves like the system back action.
     */
    private fun subscribeBackListener() {
        findViewById<LinearLayout>(R.id.common_title_back).setOnClickListener { onBackPressed() }
    }

    /**
     * Reads the record kind and its bean from the intent, then either fills the screen at once
     * (COININ) or starts a detail request. When a bean is missing or of the wrong class, nothing
     * is shown or requested for that kind.
     */
    private fun initDetailData() {
        // A missing or non-TransferType extra falls back to ASSETFLOW.
        val type = intent.getSerializableExtra(EXTRA_DETAIL_TYPE) as? TransferType ?: TransferType.ASSETFLOW
        walletType = type
        when(type) {
            TransferType.COININ->{
                coinInInfo = intent.getSerializableExtra(EXTRA_DETAIL_INFO) as? AssetCoinOpInBean
                coinInInfo?.let {
                    // Null fields become empty strings before being passed on. An empty amount
                    // then reaches formatDecimalNoComma as "", not "0".
                    val temp = arrayOf(it.transactionAmount?: "", it.coinType?: "", it.chainType ?: "", it.transactionTime ?: "", it.hash?: "", it.transactionStatus?: "")
                    initInCoinView(temp[0],temp[1], temp[2], temp[3], temp[4], temp[5] )
                }
            }
            TransferType.COINOUT->{
                coinOutInfo = intent.getSerializableExtra(EXTRA_DETAIL_INFO) as? AssetCoinOpOutBean
                // The view is not filled here; the request result arrives later through the view
                // model.
                getCoinOutDetail()
            }
            TransferType.TRANSFERWALLET->{
                transferInfo = intent.getSerializableExtra(EXTRA_DETAIL_INFO) as? AssetTransferRecordBean
                getTransferDetail()
            }
            // Same handling as TRANSFERWALLET. The two kinds diverge later, in getTransferStatus
            // and initTransatoinDetailView, by reading walletType.
            TransferType.TRANSATION->{
                transferInfo = intent.getSerializableExtra(EXTRA_DETAIL_INFO) as? AssetTransferRecordBean
                getTransferDetail()
            }
            TransferType.ASSETFLOW->{
                flowInfo = intent.getSerializableExtra(EXTRA_DETAIL_INFO) as? AssetFlowBean
                // Shows the rows for this op type at once, before the detail response, so the
                // layout is already shaped when values are filled in.
                initFlowDescView()
                // No request is made when the bean or its id is null. The screen then keeps only
                // the rows opened above.
                flowInfo?.id?.let { assetViewModel.getFlowRecordDetail(it) }
            }
            else -> {}
        }
    }

    /**
     * Returns at once when there is no flow bean or op type. Most branches only turn rows on, so
     * an unlisted op type keeps the layout's default visibility. FUNDING_RATE also hides rows, and
     * OUT_COIN hides the cancel button.
     */
    private fun initFlowDescView() {
        val code = flowInfo?.walletOpType ?: return
        when(code) {
            "FORCE_CLOSE_SHORT",//强制平空仓
            "CLOSE_LONG",//平多仓
            "CLOSE_SHORT",//平空仓
            "CLOSE",//平仓
            "FORCE_CLOSE_LONG"//强制平多仓
            ->{
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_transfertype).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_cardamount).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_fee).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_profit).visibility = View.VISIBLE
            }
            "FUNDING_RATE"->{//合约资金费用
                // FUNDING_RATE is the one branch that also hides the type, coin type and amount
                // rows, on top of turning four rows on.
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_capital_rate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_capital).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_direction).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_cardamount).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_type).visibility = View.GONE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_cointype).visibility = View.GONE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_amount).visibility = View.GONE
            }
            "CHANGE_OUT"->{ //卡转出
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_transfertarget).visibility = View.VISIBLE
            }
            "IN_COIN"->{
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_txid).visibility = View.VISIBLE
            }
            "CHANGE_IN" -> {//卡转入
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_trasfersource).visibility = View.VISIBLE
            }
            "BUY" -> {
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
            }
            "SELL" -> {
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
            }
            "TRANSFER_IN" -> {
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
            }
            "TRANSFER_OUT" -> {
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
            }
            "OUT_COIN" -> {
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_exportcoinaddress).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_fee).visibility = View.VISIBLE
                // The cancel button starts hidden here and is reopened by initOutCoinView only
                // when the fetched state is "1".
                findViewById<Button>(R.id.asset_flow_records_detail_cancel_bt).visibility = View.GONE
            }
            "DEDUCT_LOSS"//扣资损失
            ,"DEDUCT_FEE"-> {//扣除手续费
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_transfertype).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_amount).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_relation_id).visibility = View.VISIBLE
            }
            "SYSTEM_GIFT" //系统赠送
            ,"EXPIRE_GIFT" -> { //赠送即过期
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_transfertype).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_amount).visibility = View.VISIBLE
            }
            "OPEN"//开仓
            ,"OPEN_LONG"//开多仓
            ,"OPEN_SHORT" -> { //开空仓
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_transfertype).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_cardamount).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_fee).visibility = View.VISIBLE
            }
            "SAVINGS_REDEMPTION"//申购赎回
            ,"SAVINGS_SUBSCRIBTION"-> { //申购赎回
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_cointype).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.asset_flow_records_detail_amount).visibility = View.VISIBLE
            }
            else -> {}
        }


    }

    /**
     * Fills the screen from a fetched transfer detail. It is internal, so it is reachable from
     * outside this class within the module. Nothing happens when dataInfo is null.
     */
    internal fun initTransatoinDetailView(dataInfo: AssetTransferDetailBean?) {

        dataInfo?.let {
            val stateTv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
            // getTransferStatus also sets the cancel button's visibility and tap action, so it is
            // called before any other row is written.
            stateTv.text = getTransferStatus(it)
            findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE

            var direct: String? = null
            // Default title uses labelHowManyUSDT with the amount, or "0" when absent. The
            // TRANSATION branch below may replace it.
            var title = String.format(getString(R.string.labelHowManyUSDT), formatDecimalNoComma(it.transactionAmount ?: "0", 4))

            if (walletType == TransferType.TRANSFERWALLET){

                // Builds "two spaces + source label + label_to + destination label" from
                // transactionType. For example, "4" gives labelContract then labelExchange. Any
                // code not listed gives labelUnKnown, with no leading spaces.
                direct = when(it.transactionType) {
                    "3"//币币划转合约 账户
                    -> "  " + "${getString(R.string.labelExchange)}" + getString(R.string.label_to) + "${getString(R.string.labelContract)}"
                    "4"//合约划转币币账户
                    -> "  " + "${getString(R.string.labelContract)}"+ getString(R.string.label_to) + "${getString(R.string.labelExchange)}"
                    "5"//币币划转币币账户
                    ->"  " + "${getString(R.string.labelExchange)}"+ getString(R.string.label_to) + "${getString(R.string.labelSpot)}"
                    "6"//币币划转币币账户
                    ->"  " + "${getString(R.string.labelSpot)}"+ getString(R.string.label_to) + "${getString(R.string.labelExchange)}"
                    "7"//合约划转币币账户
                    -> "  " + "${getString(R.string.labelContract)}"+ getString(R.string.label_to) + "${getString(R.string.labelSpot)}"
                    "8"//币币划转合约账户
                    -> "  " + "${getString(R.string.labelSpot)}"+ getString(R.string.label_to) + "${getString(R.string.labelContract)}"
                    "9"//币币划转法币账户
                    ->"  " + "${getString(R.string.labelExchange)}"+ getString(R.string.label_to) + "${getString(R.string.tabFiat)}"
                    "10"//法币划转币币账户
                    -> "  " + "${getString(R.string.tabFiat)}"+ getString(R.string.label_to) + "${getString(R.string.labelExchange)}"
                    "11"
                    ->"  " + "${getString(R.string.labelContract)}"+ getString(R.string.label_to) + "${getString(R.string.tabFiat)}"
                    "12"//法币划转合约账户
                    ->"  " + "${getString(R.string.tabFiat)}"+ getString(R.string.label_to) + "${getString(R.string.labelContract)}"
                    "13"//币币划转法币账户
                    ->"  " + "${getString(R.string.labelSpot)}"+ getString(R.string.label_to) + "${getString(R.string.tabFiat)}"
                    "14"
                    ->"  " + "${getString(R.string.tabFiat)}"+ getString(R.string.label_to) + "${getString(R.string.labelSpot)}"
                    "17"//合约子母账户划转
                    ->"  " + "${getString(R.string.labelContract)}"+ getString(R.string.label_to) + "${getString(R.string.labelContract)}"
                    "18"//永续合约到合约账户
                    ->"  " + "${getString(R.string.labelPerpetual)}"+ getString(R.string.label_to) + "${getString(R.string.labelContract)}"
                    "19"//永续合约到币币账户
                    ->"  " + "${getString(R.string.labelPerpetual)}"+ getString(R.string.label_to) + "${getString(R.string.labelSpot)}"
                    "20"//永续账户到币币账户
                    ->"  " + "${getString(R.string.labelPerpetual)}"+ getString(R.string.label_to) + "${getString(R.string.labelExchange)}"
                    "21"//合约账户到永续
                    ->"  " + "${getString(R.string.labelContract)}"+ getString(R.string.label_to) + "${getString(R.string.labelPerpetual)}"
                    "22"//币币账户到永续
                    ->"  " + "${getString(R.string.labelSpot)}"+ getString(R.string.label_to) + "${getString(R.string.labelPerpetual)}"
                    "23"//账户到永续
                    ->"  " + "${getString(R.string.labelExchange)}"+ getString(R.string.label_to) + "${getString(R.string.labelPerpetual)}"
                    "24"//永续账户到法币
                    ->"  " + "${getString(R.string.labelPerpetual)}"+ getString(R.string.label_to) + "${getString(R.string.tabFiat)}"
                    "25"//法币到永续账户
                    ->"  " + "${getString(R.string.tabFiat)}"+ getString(R.string.label_to) + "${getString(R.string.labelPerpetual)}"
                    "30"//账户到账户
                    ->"  " + "${getString(R.string.labelPerpetual)}"+ getString(R.string.label_to) + "${getString(R.string.labelPerpetual)}"
                    else -> getString(R.string.labelUnKnown)
                }
            }else if (walletType == TransferType.TRANSATION){
                // opType "0" shows the source account with a label_coinin title. Any other
                // non-null value shows the target account with a label_coin_out title.
                when (it.opType) {
                    "0" -> { //转入
                        findViewById<LinearLayout>(R.id.asset_flow_records_detail_trasfersource).visibility = View.VISIBLE
                        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_trasfersource_tv)
                        tv.text = it.fromAccount
                            title = String.format(getString(R.string.label_coinin), formatDecimalNoComma(it.transactionAmount, 4))
                            direct = "  " + "${getString(R.string.labelAssetTypeChangeIn)}"

                    }
                    // A null opType opens no account row. The default title stays, and direct
                    // stays null, so the type row shows no text.
                    null->{}
                    else->{ //转出
                        findViewById<LinearLayout>(R.id.asset_flow_records_detail_transfertarget).visibility = View.VISIBLE
                        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_transfertarget_tv)
                        tv.text = it.toAccount

                            title = String.format(getString(R.string.label_coin_out), formatDecimalNoComma(it.transactionAmount, 4))
                            direct = "  " + "${getString(R.string.labelAssetTypeChangeOut)}"

                    }
                }
            }

            // Writes the title and direction last, after both branches have had the chance to
            // replace them.
            val titleTv = findViewById<TextView>(R.id.asset_flow_records_detail_title)
            titleTv.text = title;
            val dirTv = findViewById<TextView>(R.id.asset_flow_records_detail_type_tv)
            dirTv.text = direct

            // The time row is written only when transactionTime is non-null; otherwise it keeps
            // its previous text.
            try {
                val time = it.transactionTime
                time?.let{ temp ->
                    val timeTv = findViewById<TextView>(R.id.asset_flow_records_detail_time_tv)
                    timeTv.text = temp
                }
            }catch (e: Exception){}
        }
    }

    /**
     * Returns the status label for a transfer and, as a side effect, sets up the cancel button.
     */
    private fun getTransferStatus(info: AssetTransferDetailBean) : String {
        // Hides the button first, so any status other than "1" leaves it hidden even if an earlier
        // response had shown it.
        findViewById<Button>(R.id.asset_flow_records_detail_cancel_bt).visibility = View.GONE

        return when(info.transactionStatus) {
            "1"->
            {
                // For status "1", the button is shown for every TRANSATION record, but for a
                // TRANSFERWALLET record only when transactionType is "9".
                if ((info.transactionType == "9" && walletType == TransferType.TRANSFERWALLET) || walletType == TransferType.TRANSATION)
                    findViewById<Button>(R.id.asset_flow_records_detail_cancel_bt).visibility = View.VISIBLE
                // The tap action is attached per kind even when the button stays hidden.
                // TRANSFERWALLET calls cancelTransferWallet and TRANSATION calls
                // cancelTransferInternal, each with transferInfo's recordId.
                if (walletType == TransferType.TRANSFERWALLET)
                    findViewById<Button>(R.id.asset_flow_records_detail_cancel_bt).onTap {
                        transferInfo?.recordId?.let {assetViewModel.cancelTransferWallet(it)}
                    }
                else if (walletType == TransferType.TRANSATION)
                    findViewById<Button>(R.id.asset_flow_records_detail_cancel_bt).onTap {
                        transferInfo?.recordId?.let {assetViewModel.cancelTransferInternal(it)}
                    }

                // Status "1" and any unlisted status both map to labelWatingForAuthorizing. "2" to
                // "5" each map to their own resource.
                return getString(R.string.labelWatingForAuthorizing).toString()
            }
            "2"->return getString(R.string.labelDone).toString()
            "3"->return getString(R.string.labelTransferFail).toString()
            "4"->return getString(R.string.labelFiatCancelled).toString()
            "5"->return getString(R.string.labelRefuse).toString()
            else-> return getString(R.string.labelWatingForAuthorizing).toString()
        }
    }

    /**
     * Keeps businessNo in coinOutBid before requesting, so the id used for the request stays
     * available on the activity. With no bean or businessNo, no request is made.
     */
    internal fun getCoinOutDetail(){
        coinOutInfo?.businessNo?.let {
            coinOutBid = it
            assetViewModel.getOutCoinRecordsDetail(coinOutBid)
        }
    }

    /**
     * Requests by the summary's recordId. It is also called again after a transfer cancel
     * succeeds.
     */
    internal fun getTransferDetail(){
        transferInfo?.recordId?.let {
            assetViewModel.getTransferRecordDetail(it)
        }
    }


    /**
     * The observer is given both the view model and this activity. The same pattern is used for
     * the flow and transfer detail observers below.
     */
    private fun subscribeTransferCoins() {
        assetViewModel.needRefreshData.observe(this, TransferCoinsObserver(assetViewModel, this))
    }

    private fun subscribeCancelRefresh() {
        // refresh the withdraw detail after it was cancelled
        assetViewModel.cancelRefreshData.observe(this, Observer {
            // Only a true value reloads. The coin-out detail is reloaded when coinOutInfo exists;
            // otherwise the flow detail is reloaded by flowInfo's id, and nothing happens when
            // neither is present.
            if (it == true) {
                if (coinOutInfo != null) getCoinOutDetail()
                else flowInfo?.id?.let { id -> assetViewModel.getFlowRecordDetail(id) }
            }
        })
    }
    /**
     * Reloads the transfer detail only when the posted value is true; false or null are ignored.
     */
    private fun subscribeCancelTransferRefresh() {
        // refresh the transfer detail after it was cancelled
        assetViewModel.cancelTransferRefreshData.observe(this, Observer { if (it == true) getTransferDetail() })
    }

    /**
     * Observes needRefreshFlowData, the LiveData tied to flow-detail refreshes.
     */
    private fun subscribeFlowDetail() {
        assetViewModel.needRefreshFlowData.observe(this, FlowDetailObserver(assetViewModel, this))
    }

    /**
     * Observes needRefreshTransferData, the LiveData tied to transfer-detail refreshes.
     */
    private fun subscribeTransferDetail() {
        assetViewModel.needRefreshTransferData.observe(this, TransferDetailObserver(assetViewModel, this))
    }

    /**
     * Fills a flow detail in two stages. initBaseMsg writes the title, time and type first; then
     * the branch for flowInfo's op type adds or overwrites rows. Op types handled in
     * initFlowDescView but absent here, such as DEDUCT_FEE or SYSTEM_GIFT, get only the base
     * message.
     */
    internal fun initDetailView(dataInfo: AssetFlowDetailBean) {

        // Amount falls back to "0" before formatting, so the title is written even when the detail
        // has no amount.
        initBaseMsg(
            formatDecimalNoComma(dataInfo.amount?:"0", 4),
            dataInfo.time,
            dataInfo.type)

        // Returns after the base message when flowInfo or its op type is null.
        when(flowInfo?.walletOpType ?: return)
        {
            "FORCE_CLOSE_SHORT",//强制平空仓
            "CLOSE_LONG",//平多仓
            "CLOSE_SHORT",//平空仓
            "CLOSE",//平仓
            "FORCE_CLOSE_LONG"//强制平多仓
            ->{
                initProfitView(dataInfo.volume,
                    dataInfo.amount,
                    dataInfo.coinType,
                    dataInfo.type,
                    dataInfo.fee)
            }
            "FUNDING_RATE"->{//合约资金费用
                // The detail's amount is passed as initFeeView's fee argument, so the title and
                // fee row show that amount.
                initFeeView(dataInfo.type, dataInfo.coinType, dataInfo.volume, dataInfo.amount)
            }
            "CHANGE_OUT"->{ //卡转出
                initTransferOutView(dataInfo.target, dataInfo.state)
            }
            "IN_COIN"->{
                // Amount and coin type come from the summary bean, not the detail. dataInfo.type
                // is passed in the chainType slot, so the type row falls back to
                // CHAIN_TYPE_DEFAULT only when type is null or empty.
                initInCoinView(flowInfo?.transactionAmount?:"",
                    flowInfo?.coinType?:"",
                    dataInfo.type?:"",
                    dataInfo.time?:"",
                    dataInfo.txId?:"",
                    dataInfo.state?:""
                )
            }
            "CHANGE_IN" -> {//卡转入
                initTransferInView(dataInfo.type, dataInfo.source, dataInfo.state)
            }
            "BUY" -> {
                initBuyView(dataInfo.state)
            }
            "SELL" -> {
                initSellView(dataInfo.state)
            }
            "TRANSFER_IN" -> {
                initChangeInView(dataInfo.type, dataInfo.state)
            }
            "TRANSFER_OUT" -> {
                initChangeOutView(dataInfo.type, dataInfo.state)
            }
            "OUT_COIN" -> {
                // The flow detail's id is passed as businessNo, and cancelOutCoins uses it if the
                // state is "1".
                initOutCoinView(
                    dataInfo.id?:"",
                    dataInfo.type?:"",
                    dataInfo.amount?:"",
                    dataInfo.state?:"",
                    dataInfo.address?:"",
                    dataInfo.fee?:"",
                    dataInfo.txId?:"",
                    dataInfo.time?:""
                )
            }
            "SAVINGS_REDEMPTION"//申购赎回
            ,"SAVINGS_SUBSCRIBTION"-> { //申购赎回
                // Savings records pass the whole detail bean, unlike the other branches.
                initSavingApply(dataInfo)
            }
            "OPEN"//开仓
             ,"OPEN_LONG"//开多仓
             ,"OPEN_SHORT" -> { //开空仓
                initFeeView(dataInfo.type, dataInfo.coinType, dataInfo.volume, dataInfo.amount)
            }
        }
    }

    /**
     * Shows the type, card amount and fee rows. It overwrites the title set by initBaseMsg with
     * the fee argument under label_coin_out.
     */
    private fun initFeeView(type: String?, coinType: String?, volume: String?, fee: String?){

        findViewById<LinearLayout>(R.id.asset_flow_records_detail_transfertype).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_cardamount).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_fee).visibility = View.VISIBLE

        val title = findViewById<TextView>(R.id.asset_flow_records_detail_title)
        // Formatted with 4 and RoundingMode.UP. The fee row below uses the same call, so title and
        // fee text match.
        title.text = String.format(getString(R.string.label_coin_out), formatDecimalNoComma(fee ?: "0", 4, RoundingMode.UP))

        val typeTv = findViewById<TextView>(R.id.asset_flow_records_detail_type_tv)
        typeTv.text = type?.trim()

        val coinTypeTv = findViewById<TextView>(R.id.asset_flow_records_detail_transfertype_tv)
        coinTypeTv.text = coinType?.trim()

        val cardTv = findViewById<TextView>(R.id.asset_flow_records_detail_cardamount_tv)
        // Volume is formatted with 0 as the scale argument and defaults to "0" when null.
        cardTv.text = formatDecimalNoComma(volume ?: "0", 0)

        val feeTv = findViewById<TextView>(R.id.asset_flow_records_detail_fee_tv)
        feeTv.text =String.format(getString(R.string.label_coin_out), formatDecimalNoComma(fee ?: "0", 4, RoundingMode.UP))
    }

    /**
     * Shows the profit, type, card amount and fee rows. The title becomes profit minus fee when
     * amount is present.
     */
    private fun initProfitView(volume: String?,
                               amount: String?,
                               coinType: String?,
                               type: String?,
                               fee: String?){
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_profit).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_transfertype).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_cardamount).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_fee).visibility = View.VISIBLE

        val typeTv = findViewById<TextView>(R.id.asset_flow_records_detail_type_tv)
        typeTv.text = type?.trim()

        val coinTypeTv = findViewById<TextView>(R.id.asset_flow_records_detail_transfertype_tv)
        coinTypeTv.text = coinType?.trim()

        val tempFee = formatDecimalNoComma(fee ?: "0", 4, RoundingMode.UP)
        // BigDecimal parsing requires the formatted fee to be a plain decimal string; any other
        // text, such as one with grouping separators, throws NumberFormatException.
        val feeDecimal = BigDecimal(tempFee)

        val cardTv = findViewById<TextView>(R.id.asset_flow_records_detail_cardamount_tv)
        cardTv.text = formatDecimalNoComma(volume ?: "0", 0)
        val feeTv = findViewById<TextView>(R.id.asset_flow_records_detail_fee_tv)
        feeTv.text = String.format(getString(R.string.label_coin_out), feeDecimal.toString())

        var profitDecimal: BigDecimal? = null
        amount?.let {
            // toFloat throws NumberFormatException on a non-numeric amount. A negative amount is
            // rounded with RoundingMode.UP and shown under labelHowManyUSDT; zero or positive goes
            // under label_coinin.
            if (it.toFloat() < 0) {
                val temp = formatDecimalNoComma(it, 4, RoundingMode.UP)
                profitDecimal = BigDecimal(temp)
                val tv = findViewById<TextView>(R.id.asset_flow_records_detail_profit_tv)
                tv.text = String.format(getString(R.string.labelHowManyUSDT), formatDecimalNoComma(profitDecimal.toString(), 4))
            }
            else{
               val temp = formatDecimalNoComma(it, 4)
                profitDecimal = BigDecimal(temp)
                val tv = findViewById<TextView>(R.id.asset_flow_records_detail_profit_tv)
                tv.text = String.format(getString(R.string.label_coinin), formatDecimalNoComma(profitDecimal.toString(), 4))

            }

        }
        val titleTv = findViewById<TextView>(R.id.asset_flow_records_detail_title)

        // Net is profit minus fee. For example, profit 3 and fee 1 give 2, which is not below
        // zero, so label_coinin is used; profit -3 and fee 1 give -4, so labelHowManyUSDT with
        // RoundingMode.UP is used. With a null amount the title keeps initBaseMsg's text.
        profitDecimal?.let {
            val res = it.subtract(feeDecimal)
            if (res.compareTo(BigDecimal.ZERO) >= 0){
                titleTv.text = String.format(getString(R.string.label_coinin), formatDecimalNoComma(res.toString(), 4))
            }else{
                titleTv.text = String.format(getString(R.string.labelHowManyUSDT), formatDecimalNoComma(res.toString(), 4, RoundingMode.UP))
            }
        }

        // Writes the four row texts once more after the title. The fee text here is built from the
        // raw fee argument, not from feeDecimal.
        typeTv.text = type?.trim()
        coinTypeTv.text = coinType?.trim()
        cardTv.text = formatDecimalNoComma(volume ?: "0", 0)
        feeTv.text = String.format(getString(R.string.label_coin_out), formatDecimalNoComma(fee ?: "0", 4, RoundingMode.UP))
    }

    /**
     * Shows the state row with the trimmed state text; a null state clears the text.
     */
    private fun initSellView(state: String?) {
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE

        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
        tv.text = state?.trim()
    }

    /**
     * Shows the state row with the trimmed state text; a null state clears the text.
     */
    private fun initBuyView(state: String?) {
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE

        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
        tv.text = state?.trim()
    }

    /**
     * Fills a withdrawal detail. businessNo is the id later sent to cancelOutCoins. It is
     * internal, so it is reachable from outside this class within the module.
     */
    internal fun initOutCoinView(businessNo: String? ,type: String?, amount: String?, state: String?, address: String?, fee: String?, txId: String?, time: String?) {
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_exportcoinaddress).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_fee).visibility = View.VISIBLE
        // Hidden first, so only a state of exactly "1" below brings the cancel button back.
        findViewById<Button>(R.id.asset_flow_records_detail_cancel_bt).visibility = View.GONE

        state?.let {
            val stateTv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
            stateTv.text = getWithdrawState(it)
            // The state label comes from getWithdrawState. Some branches below then overwrite it,
            // and states "7", a literal completion text, or the labelDone text also reveal the
            // txid row.
            if (it == "1") {
                findViewById<Button>(R.id.asset_flow_records_detail_cancel_bt).visibility = View.VISIBLE
                findViewById<Button>(R.id.asset_flow_records_detail_cancel_bt).onTap {
                    // The tap only opens the confirm dialog; cancelOutCoins runs after
                    // confirmation, and only when businessNo is non-null.
                    cancelWithDrawConfirm { businessNo?.let { id -> assetViewModel.cancelOutCoins(id) } }
                }
            }else {
                // For "7" the labelDone text from getWithdrawState is replaced by
                // labelTipsWithdrawSuccess.
                if (it == "7"){
                    val stateTv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
                    stateTv.text = getString(R.string.labelTipsWithdrawSuccess).toString()
                    findViewById<LinearLayout>(R.id.asset_flow_records_detail_txid).visibility = View.VISIBLE
                }else if (it == "已完成"){
                    // getWithdrawState returns this unlisted value unchanged, so only trimming
                    // changes the text here.
                    val stateTv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
                    stateTv.text = it.trim()
                    findViewById<LinearLayout>(R.id.asset_flow_records_detail_txid).visibility = View.VISIBLE
                }else if (it == getString(R.string.labelDone)){
                    // Matches a state already sent as the localized labelDone text. It is compared
                    // before trimming.
                    val stateTv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
                    stateTv.text = it.trim()
                    findViewById<LinearLayout>(R.id.asset_flow_records_detail_txid).visibility = View.VISIBLE
                }
            }

        }

        amount?.let{
            // Any "-" in the amount string selects labelHowManyUSDT; otherwise label_coin_out is
            // used. For example, "-2.5" takes the first branch and "2.5" the second.
            if (it.contains("-")) {
                val tv = findViewById<TextView>(R.id.asset_flow_records_detail_title)
                tv.text = String.format(getString(R.string.labelHowManyUSDT), formatDecimalNoComma(it, 4))
            }
            else {
                val tv = findViewById<TextView>(R.id.asset_flow_records_detail_title)
                tv.text = String.format(getString(R.string.label_coin_out), formatDecimalNoComma(it, 4))
            }
        }

        // The fee is shown under labelHowManyUSDT and defaults to "0" when null.
        val feeTv = findViewById<TextView>(R.id.asset_flow_records_detail_fee_tv)
        feeTv.text = String.format(
            getString(R.string.labelHowManyUSDT),
            formatDecimalNoComma(fee ?: "0", 4)
        )

        val timeTv = findViewById<TextView>(R.id.asset_flow_records_detail_time_tv)
        timeTv.text = time?.trim()

        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_type_tv)
        tv.text = type?.trim()

        val addressTv = findViewById<TextView>(R.id.asset_flow_records_detail_exportcoinaddress_tv)
        addressTv.text = address?.trim()

        val txTv = findViewById<TextView>(R.id.asset_flow_records_detail_txid_tv)
        txTv.text = txId?.trim()
        // Copies the txId value captured when this method ran to the clipboard under the labelTxid
        // label, then shows a labelCopied toast.
        findViewById<ImageView>(R.id.asset_flow_records_detail_txid_copy_iv)
            .setOnClickListener {
                val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.labelTxid), txId))
                toast(R.string.labelCopied)
            }

    }

    /**
     * Builds a GoSettingDialog with the cancel-withdraw tip and a labelConfirm action that runs
     * block.
     */
    internal fun cancelWithDrawConfirm(block: () -> Unit) {
        // cancelOutCoins is only reachable through this dialog's confirm action, never directly
        // from the tap.
        val dialog = GoSettingDialog.newInstance(
            getString(R.string.tipsCancelWithdraw),
            R.string.labelConfirm, { block() }
        )
        // Shown through this activity's supportFragmentManager.
        dialog.show(supportFragmentManager)
    }

    /**
     * Maps withdrawal status codes to labels. Several codes share one label; for example, "1", "3"
     * and "5" all give labelWatingForAuthorizing, and "7" gives labelDone. Any other value is
     * returned unchanged.
     */
    private fun getWithdrawState(status: String): String {
        return when(status){
            "1"-> getString(R.string.labelWatingForAuthorizing).toString()
            "2"-> getString(R.string.labelRefuse).toString()
            "3"-> getString(R.string.labelWatingForAuthorizing).toString()
            "4"-> getString(R.string.labelRefuse).toString()
            "5"-> getString(R.string.labelWatingForAuthorizing).toString()
            "6"-> getString(R.string.labelWatingConfirming).toString()
            "7"-> getString(R.string.labelDone).toString()
            "8"-> getString(R.string.labelFiatCancelled).toString()
            "9"-> getString(R.string.labelFailAlready).toString()
            else->status
        }
    }

    /**
     * Fills a deposit record from the given strings. It serves both the COININ intent path and the
     * flow IN_COIN branch, and always shows the state and txid rows.
     */
    private fun initInCoinView(amount: String?, coinType: String?, chainType: String?, time: String?, txId: String?, state: String?) {
        val title = findViewById<TextView>(R.id.asset_flow_records_detail_title)
        title.text = String.format(getString(R.string.label_coinin), formatDecimalNoComma(amount ?: "0", 4))

        val timeTv = findViewById<TextView>(R.id.asset_flow_records_detail_time_tv)
        timeTv.text = time?.trim()

        val typeTv = findViewById<TextView>(R.id.asset_flow_records_detail_type_tv)
        // For example, a null or "" chainType shows CHAIN_TYPE_DEFAULT, while " ERC20 " shows
        // "ERC20".
        typeTv.text = if (chainType.isNullOrEmpty()) CHAIN_TYPE_DEFAULT else chainType.trim()

        findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_txid).visibility = View.VISIBLE

        state?.let {
            val stateTv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
            // The state is trimmed before mapping. A null state leaves the state text unchanged.
            stateTv.text = getRechargeState(it.trim())
        }

        val txTv = findViewById<TextView>(R.id.asset_flow_records_detail_txid_tv)
        txTv.text = txId?.trim()
        findViewById<ImageView>(R.id.asset_flow_records_detail_txid_copy_iv)
            .setOnClickListener {
                val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // A null txId is copied as an empty string.
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.labelTxid), txId?: ""))
                toast(R.string.labelCopied)
            }

    }

    /**
     * States without "/" are returned as given. With "/", exactly two parts are compared: "12/12"
     * gives labelDone and "3/12" gives labelWatingConfirming. Any other number of parts, as in
     * "1/2/3", also gives labelWatingConfirming.
     */
    private fun getRechargeState(status: String):String{
        var deststatus = status
        if (status.contains("/")) {
            val statusList = status.split("/")
            deststatus =
            if (statusList.isNotEmpty() && statusList.size == 2) {
                if (statusList[0]!=statusList[1]) getString(R.string.labelWatingConfirming).toString()
                else getString(R.string.labelDone).toString()
            } else {
                getString(R.string.labelWatingConfirming).toString()
            }
        }
        return deststatus
    }

    /**
     * Shows the state row with the trimmed state; the type argument is not written.
     */
    private fun initChangeOutView(type: String?, state: String?) {
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE

        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
        tv.text = state?.trim()
    }

    /**
     * Shows the state row with the trimmed state; the type argument is not written.
     */
    private fun initChangeInView(type: String?, state: String?) {
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
        tv.text = state?.trim()
    }

    /**
     * Shows the state, coin type and amount rows for a savings record.
     */
    private fun initSavingApply(info: AssetFlowDetailBean) {
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_cointype).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_amount).visibility = View.VISIBLE
        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
        tv.text = info.state?.trim()
        val coinTv = findViewById<TextView>(R.id.asset_flow_records_detail_cointype_tv)
        // A null coinType shows labelUSDT instead.
        coinTv.text = info.coinType?: getString(R.string.labelUSDT)
        info.amount?.let {
            val amountTv = findViewById<TextView>(R.id.asset_flow_records_detail_amount_tv)
            // Every "-" and "+" is removed before formatting, so "-12.5" and "+12.5" both become
            // "12.5". Nothing is written when amount is null.
            amountTv.text = formatDecimalNoComma(it.replace("-","").replace("+",""), 4) }
    }

    /**
     * Shows the target account and state rows, each trimmed; nulls clear the text.
     */
    private fun initTransferOutView(targetAccount: String?, state: String?) {
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_transfertarget).visibility = View.VISIBLE

        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_transfertarget_tv)
        tv.text = targetAccount?.trim()
        val stateTv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
        stateTv.text = state?.trim()
    }

    /**
     * Shows the source account and state rows, each trimmed; the type argument is not written.
     */
    private fun initTransferInView(type: String?, source: String?, state: String?) {
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_state).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.asset_flow_records_detail_trasfersource).visibility = View.VISIBLE

        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_trasfersource_tv)
        tv.text = source?.trim()
        val stateTv = findViewById<TextView>(R.id.asset_flow_records_detail_state_tv)
        stateTv.text = state?.trim()
    }


    /**
     * Writes the title, time and type shared by all flow details. The title may later be
     * overwritten by the op-type branch in initDetailView.
     */
    private fun initBaseMsg(amount: String?, time: String?, type: String?) {
        amount?.let {
            // Any "-" in the formatted amount selects labelHowManyUSDT; otherwise label_coinin is
            // used. For example, "-1.0000" goes to the first and "1.0000" to the second.
            if (it.contains("-")) {
                val tv = findViewById<TextView>(R.id.asset_flow_records_detail_title)
                tv.text = String.format(getString(R.string.labelHowManyUSDT), formatDecimalNoComma(it, 4))
            }
            else {
                val tv = findViewById<TextView>(R.id.asset_flow_records_detail_title)
                tv.text = String.format(getString(R.string.label_coinin), formatDecimalNoComma(it, 4))
            }
        }

        val timeTv = findViewById<TextView>(R.id.asset_flow_records_detail_time_tv)
        timeTv.text = time?.trim()

        val tv = findViewById<TextView>(R.id.asset_flow_records_detail_type_tv)
        tv.text = type?.trim()

    }
}
