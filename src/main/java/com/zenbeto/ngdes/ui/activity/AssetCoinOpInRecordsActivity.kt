/*
 * Shows a paged list of coin-in records for the fixed USDT ledger, loaded through
 * AssetCoinOpInRecordsViewModel. Swipe-to-refresh asks the view model to reload, and scrolling to
 * the end asks it for the next page. The view model's isLoading drives the refresh spinner, and
 * its needRefreshData flag tells the activity when dataSource has changed. The activity then
 * either shows the empty view or hands the data to the adapter. Tapping a record opens
 * AssetFlowRecordsDetailActivity for that record.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent

import androidx.lifecycle.Observer

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.TransferCoinOpInAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AssetCoinOpInBean
import com.zenbeto.ngdes.experimental.onLoadMore
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AssetCoinOpInRecordsViewModel
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.views.EmptyViewModel

import kotlinx.android.synthetic.main.activity_transfer_records.*

class AssetCoinOpInRecordsActivity : SkinBaseActivity() {

    override fun setLayout(): Int {
        return R.layout.activity_transfer_records
    }

    // Read from the intent extra with a default of 0. It stays 0 when the activity is started
    // without an intent.
    private var transferType: Int? = 0
    private lateinit var emptyViewModel: EmptyViewModel

    private val assetViewModel by lazy {
        getViewModel(this, AssetCoinOpInRecordsViewModel::class.java)
    }

    // The adapter starts with an empty list. Each item tap is routed to toAssetTransferDetail with
    // that item's bean.
    private val buildAdapter by lazy {
        val data = arrayListOf<AssetCoinOpInBean>()
        TransferCoinOpInAdapter(data, ::toAssetTransferDetail)
    }

    companion object {

        //默认币账本的交易记录id
        const val DEFAULT_COIN_TYPE = "USDT"

        //需要展示交易记录的账本的账本类型
        const val TRANSFER_ACCOUNT_TYPE = "TRANSFER_ACCOUNT_TYPE"
    }

    // The empty view is created first because the needRefreshData observer uses the lateinit
    // emptyViewModel. The first page is requested only after every observer and listener is
    // attached.
    override fun init() {
        initEmptyViewModel()
        initTransferType()
        initRecyclerView()
        subscribeLoadingState()
        subscribeNeedRefreshState()
        subscribeSwipeRefreshLayout()

        common_title_back.onTap { onBackPressed() }
        getMoreRecords()
    }

    private fun initTransferType() {
        if (intent != null) {
            this.transferType = intent.getIntExtra(TRANSFER_ACCOUNT_TYPE, 0)
            this.transferType?.let {
                initTransferData(it)
            }
        }
    }

    private fun initTransferData(accountType: Int) {
        transfer_records_type_tv.text = getString(R.string.labelRecordsOfAddCoin)
    }

    private fun initRecyclerView() {
        recycleView.adapter = buildAdapter
        // A load-more is skipped while the refresh spinner is showing, so a page request does not
        // overlap a refresh.
        recycleView.onLoadMore(!swipeRefreshLayout.isRefreshing) {
            if (!swipeRefreshLayout.isRefreshing) getMoreRecords()
        }
    }

    private fun refreshRecords() {
        assetViewModel.refreshAssetCoinOpRecords(DEFAULT_COIN_TYPE)
    }

    private fun getMoreRecords() {
        assetViewModel.getMoreAssetCoinOpRecords(DEFAULT_COIN_TYPE)
    }

    private fun subscribeSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener {
            refreshRecords()
        }
    }

    private fun subscribeLoadingState() {
        assetViewModel.isLoading.observe(this, Observer { isLoading ->
            swipeRefreshLayout.isRefreshing = isLoading
        })
    }

    private fun subscribeNeedRefreshState() {
        assetViewModel.needRefreshData.observe(this, Observer { needRefresh ->
            if (needRefresh) {
                // A page counter of 2 is taken to mean the first page has just arrived. In that
                // case it is passed to setData as the refresh flag, and an empty first page shows
                // the no-data view.
                var isRefresh = assetViewModel.page == 2
                if (assetViewModel.dataSource.isEmpty() && isRefresh) {
                    emptyViewModel.showEmptyView(getString(R.string.errorMessageNoData))
                } else {
                    emptyViewModel.hideEmptyView()
                    buildAdapter.setData(assetViewModel.dataSource, isRefresh)
                }
                // Resetting the flag keeps a new observer from reapplying the same data, since
                // LiveData redelivers its last value when an observer attaches.
                assetViewModel.needRefreshData.value = false
            }
        })
    }

    private fun initEmptyViewModel() {
        this.emptyViewModel = EmptyViewModel(layoutInflater, layoutParent)
    }

    private fun toAssetTransferDetail(coinTdBean: AssetCoinOpInBean) {
        // The intent is built from the application instance. It carries the COININ detail type and
        // the tapped record.
        val intent = Intent(NgdesApplication.getInstance(), AssetFlowRecordsDetailActivity::class.java)
        intent.putExtra("EXTRA_DETAIL_TYPE", TransferType.COININ)
        intent.putExtra("EXTRA_DETAIL_INFO", coinTdBean)
        startActivity(intent)
    }
}
