/*
 * Shows a paged, filterable list of asset flow records for one account kind and opens a detail
 * screen when a row is tapped. An intent extra picks walletType, which decides both the title
 * label and the operation filters offered in a single-choice dialog; choosing a filter stores its
 * opType and reloads. AssetFlowViewModel does the fetching and reports back through LiveData flags
 * for loading, sign-in, new data and end of data, which the observers here turn into spinner,
 * list, empty-view and footer updates. The steps in init must run in order, because walletType has
 * to be set before the filters and the adapter read it.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.TransferRecordsNewAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AssetFlowBean
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.experimental.onLoadMore
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AssetFlowViewModel
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.views.EmptyViewModel
import kotlinx.android.synthetic.main.activity_transfer_records.*
import java.io.Serializable

class AssetFlowRecordsActivity : SkinBaseActivity() {

    /**
     * EXTRA_ACCOUNT_TYPE carries an Int index, while the enum names below are the strings stored
     * in walletType and sent to the view model.
     */
    companion object {
        const val EXTRA_ACCOUNT_TYPE = "EXTRA_ACCOUNT_TYPE"
        enum class WalletTypeEnum {
            WALLET_ACCOUNT ,    //钱包账户
            OTC_ACCOUNT ,       //币币账户（otc）
            PERPETUAL_ACCOUNT , //永续合约账户
            GIFT_ACCOUNT        //体验金账户
        }
    }

    /**
     * Set first in init, so it exists before any observer can call showEmptyView or hideEmptyView.
     */
    private lateinit var emptyViewModel: EmptyViewModel
    internal var typesDialog: SingleChoiceDialog? = null
    /**
     * Index into both opTypeList and opTypes, which are kept in the same order so a dialog
     * position maps straight to an opType.
     */
    internal var selectedOpPosition = 0
    var opTypeList = arrayListOf<OpTypeInfo>()
    val opTypes = arrayListOf<String>()
    /**
     * Starts equal to the opType of the first "All" entry of opTypeList, so the first load is
     * unfiltered.
     */
    internal var currentOpType = ""
    /**
     * Keeps this default when the intent extra is outside 0 to 3.
     */
    internal var walletType: String? = WalletTypeEnum.WALLET_ACCOUNT.name
    private val assetFlowViewModel: AssetFlowViewModel by lazy {
        getViewModel(this, AssetFlowViewModel::class.java)
    }

    /**
     * Built lazily on first access in initRecyclerView, so it captures walletType as set by
     * initDefaultAccountType; a later change to walletType does not reach the adapter.
     */
    private val buildAdapter: TransferRecordsNewAdapter by lazy {
        TransferRecordsNewAdapter(arrayListOf(),walletType?:WalletTypeEnum.WALLET_ACCOUNT.name) {
            it: AssetFlowBean -> toAssetFlowDetail(it)
        }
    }

    override fun setLayout(): Int = R.layout.activity_transfer_records

    /**
     * initDefaultAccountType must come before initAccountOpType and initRecyclerView, and
     * initAccountOpType before initOpTypeChooser, since each reads what the earlier one set.
     */
    override fun init() {
        initEmptyViewModel()
        initDefaultAccountType()  //默认或通过参数传递判断进入钱包或者币币账户流水
        initAccountOpType()
        initOpTypeChooser()
        initRecyclerView()
        initData()
        subscribeBackListener()
        subscribeLoadingState()
        subscribeSigninState()
        subscribeNeedRefreshState()
        subscribeSwipeRefreshLayout()
    }

    private fun initData() {
        refreshRecords()
    }

    private fun initDefaultAccountType(){
        // Mapping: 0 or a missing extra gives wallet, 1 perpetual, 2 OTC and 3 gift; any other
        // value changes neither walletType nor the title text.
        var accountType = intent.getIntExtra(EXTRA_ACCOUNT_TYPE,0)
        if(accountType == 0){
            walletType = WalletTypeEnum.WALLET_ACCOUNT.name
            transfer_records_type_tv.text = getString(R.string.title_asset_wallet)
        }
        else if(accountType == 1){
            walletType = WalletTypeEnum.PERPETUAL_ACCOUNT.name
            transfer_records_type_tv.text = getString(R.string.title_label_asset_perpetual)
        }
        else if(accountType == 2){
            walletType = WalletTypeEnum.OTC_ACCOUNT.name
            transfer_records_type_tv.text = getString(R.string.title_label_asset_otc)
        }
        else if(accountType == 3){
            walletType = WalletTypeEnum.GIFT_ACCOUNT.name
            transfer_records_type_tv.text = getString(R.string.title_label_asset_gift)
        }
    }

    /**
     * Every account kind begins with All, transfer in and transfer out, and then gets its own
     * entries: wallet ends with 9, OTC with 5, perpetual with 9, and gift is rebuilt to 5.
     */
    private fun initAccountOpType() {
        opTypeList.clear();
        opTypeList.addAll(arrayListOf(
            OpTypeInfo("", getString(R.string.labelAssetTypeAll)),
            OpTypeInfo(
                "TRANSFER_IN",
                getString(R.string.labelAssetTypeTransferIn)
            ),
            OpTypeInfo(
                "TRANSFER_OUT",
                getString(R.string.labelAssetTypeTransferOut)
            )
        ))
        if (walletType == WalletTypeEnum.WALLET_ACCOUNT.name) {
            opTypeList.addAll(arrayListOf(
                OpTypeInfo(
                    "CHANGE_IN",
                    getString(R.string.labelAssetTypeChangeIn)
                ),
                OpTypeInfo(
                    "CHANGE_OUT",
                    getString(R.string.labelAssetTypeChangeOut)
                ),
                OpTypeInfo(
                    "IN_COIN",
                    getString(R.string.labelAssetTypeInCoin)
                ),
                OpTypeInfo(
                    "OUT_COIN",
                    getString(R.string.labelAssetTypeOutCoin)
                ),
                OpTypeInfo(
                    "SAVINGS_SUBSCRIBTION",
                    getString(R.string.labelAssetBalanceProfitApply)
                ),
                OpTypeInfo(
                    "SAVINGS_REDEMPTION",
                    getString(R.string.labelAssetBalanceProfitRedemption)
                )
            ))
        }
        else if (walletType == WalletTypeEnum.OTC_ACCOUNT.name) {//币币账户（OTC）
            opTypeList.addAll(arrayListOf(
                OpTypeInfo(
                    "BUY",
                    getString(R.string.labelBuyFiat)
                ),
                OpTypeInfo(
                    "SELL",
                    getString(R.string.labelSellFiat)
                )
            ))
        }
        else if (walletType == WalletTypeEnum.PERPETUAL_ACCOUNT.name) {//永续合约
            opTypeList.addAll(arrayListOf(
                OpTypeInfo(
                    "OPEN_LONG",
                    getString(R.string.labelAssetTypeOpenLong)
                ),
                OpTypeInfo(
                    "OPEN_SHORT",
                    getString(R.string.labelAssetTypeOpenShort)
                ),
                OpTypeInfo(
                    "CLOSE_LONG",
                    getString(R.string.labelAssetTypeCloseLong)
                ),
                OpTypeInfo(
                    "CLOSE_SHORT",
                    getString(R.string.labelAssetTypeCloseShort)
                ),
                OpTypeInfo(
                    "FORCE_CLOSE_LONG",
                    getString(R.string.labelAssetTypeLiquidationLong)
                ),
                OpTypeInfo(
                    "FORCE_CLOSE_SHORT",
                    getString(R.string.labelAssetTypeLiquidationShort)
                )
            ))
        }
        else if(walletType == WalletTypeEnum.GIFT_ACCOUNT.name){//体验金
            // The gift account drops the transfer entries added above, so its list starts again
            // from All alone.
            opTypeList.clear();
            opTypeList.add(OpTypeInfo("", getString(R.string.labelAssetTypeAll)))
            // These gift filters send the same opType codes as the perpetual ones but show
            // gift-specific labels.
            opTypeList.addAll(arrayListOf(
                OpTypeInfo(
                    "OPEN_LONG",
                    getString(R.string.labelAssetTypeSystemGive)
                ),
                OpTypeInfo(
                    "OPEN_SHORT",
                    getString(R.string.labelAssetTypeExpireGift)
                ),
                OpTypeInfo(
                    "CLOSE_LONG",
                    getString(R.string.labelAssetTypeDeductFee)
                ),
                OpTypeInfo(
                    "CLOSE_SHORT",
                    getString(R.string.labelAssetTypeDeductLoss)
                )
            ))
        }
    }

    private fun initEmptyViewModel() {
        emptyViewModel =
            EmptyViewModel(layoutInflater, layoutParent)
    }

    /**
     * The dialog is created on the first tap and reused later, so its options come from opTypes as
     * it was at that moment.
     */
    private fun initOpTypeChooser() {
        fillOpTypes()
        common_title_menu.visibility = View.VISIBLE
        common_title_menu.onTap {
            if (typesDialog == null) {
                typesDialog =
                    SingleChoiceDialog.newInstance("",
                        opTypes,
                        object : SingleChoiceDialog.OnSelectedListener {
                            override fun selected(position: Int) {
                                val chain = opTypes[position]
                                // The position is stored before the lookup below, so currentOpType
                                // always matches the last choice before the reload starts.
                                selectedOpPosition = position
                                currentOpType = opTypeList[selectedOpPosition].opType
                                refreshRecords()
                            }
                        })
            }
            typesDialog!!.show(supportFragmentManager)
        }
    }

    /**
     * Rebuilds the display names in opTypeList order; for example, position 3 in the wallet list
     * shows the CHANGE_IN label and selects CHANGE_IN.
     */
    private fun fillOpTypes() {
        opTypes.clear()
        for (opTypeInfo in opTypeList) {
            opTypes.add(opTypeInfo.typeName)
        }
    }

    /**
     * Passes the tapped record and the ASSETFLOW detail type as Serializable extras for the detail
     * screen to read.
     */
    internal fun toAssetFlowDetail(assetFlowBean: AssetFlowBean){
        val intent = Intent(NgdesApplication.instance,
            AssetFlowRecordsDetailActivity::class.java)
        intent.putExtra(
            "EXTRA_DETAIL_TYPE",
            TransferType.ASSETFLOW as Serializable
        )
        intent.putExtra(
            "EXTRA_DETAIL_INFO",

            assetFlowBean as Serializable
        )
        startActivity(intent)
    }

    private fun initRecyclerView() {
        // The lambda checks isRefreshing again each time it runs, so a next-page request is not
        // started while a pull-to-refresh is loading.
        recycleView.onLoadMore(!swipeRefreshLayout.isRefreshing) {
            if (!swipeRefreshLayout.isRefreshing) {
                getMoreRecords()
            }
            Unit
        }
        recycleView.setRecAdapter(buildAdapter)
    }

    private fun subscribeBackListener() {
        common_title_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
    }

    /**
     * When opTypes is empty, a pull only refills the filter names and sends no request; otherwise
     * it reloads from the first page.
     */
    private fun subscribeSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener {
           if (opTypes.isEmpty()) {
                fillOpTypes()
            } else refreshRecords()
        }
    }

    /**
     * The spinner follows the view model's loading flag, which also feeds the load-more guard
     * above.
     */
    private fun subscribeLoadingState() {
        assetFlowViewModel.isLoading.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = it
        })
    }

    private fun subscribeSigninState() {
        // After sign-in starts, both flags are reset to false so this observer does not fire again
        // and a pending refresh is dropped.
        assetFlowViewModel.needSigninLiveData.observe(this, Observer {
            if (it) {
                this.signin()
                assetFlowViewModel.needSigninLiveData.value = false
                assetFlowViewModel.needRefreshData.value = false
            }
        })
    }

    private fun subscribeNeedRefreshState() {
        assetFlowViewModel.needRefreshData.observe(this, Observer {
            if (it) {
                // The code treats a page counter of 2 as meaning only the first page has arrived,
                // and passes that to setData as isFirst.
                val isFirst = assetFlowViewModel.page == 2
                // The empty view is shown only when the first page is empty; an empty later page
                // takes the else branch and keeps the rows already loaded.
                if (assetFlowViewModel.dataSource.isEmpty() && isFirst) {
                        // Clears the rows of the previous filter.
                        buildAdapter.setData(assetFlowViewModel.dataSource, isFirst)
                        emptyViewModel.showEmptyView(getString(R.string.errorMessageNoData))
                    }
                else {
                        buildAdapter.setData(assetFlowViewModel.dataSource, isFirst)
                        recycleView.adapter?.notifyDataSetChanged()
                        emptyViewModel.hideEmptyView()
                    }
                }
        })
        // Only true is acted on, showing the no-more footer; false leaves the list as it is.
        assetFlowViewModel.noMoreData.observe(this, Observer {
            if (it) {
                recycleView.showNoMore()
            }
        })
    }

    /**
     * Reloads with the current account and filter; when walletType is null no request is made.
     */
    internal fun refreshRecords() {
        if(walletType != null)
            assetFlowViewModel.refreshAssetFlowRecords(walletType!!, currentOpType)
    }

    /**
     * Uses the same walletType and currentOpType as the last refresh, so further pages keep the
     * selected filter.
     */
    private fun getMoreRecords() {
        if(walletType != null)
            assetFlowViewModel.getMoreAssetFlowRecords(walletType!!, currentOpType)
    }

}
