/*
 * Shows a paged list of transfer records whose kind comes from an intent extra, and lets the user
 * open or cancel a record. The view model owns the record list, which the adapter reads directly,
 * and it exposes LiveData flags that the activity observes. The isLoading flag drives the
 * pull-to-refresh spinner. The needRefreshData flag redraws the list and toggles the empty view.
 * The cancelRefreshData flag reloads the list after a cancellation. Scrolling fetches more pages,
 * a pull-down refresh passes the type's flag to the refresh call, and returning from the detail
 * screen triggers a reload.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.Observer

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.TransferRecordsInternalAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AssetTransferRecordBean
import com.zenbeto.ngdes.experimental.onLoadMore
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AssetTransferRecordsViewModel
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.views.EmptyViewModel

import kotlinx.android.synthetic.main.activity_transfer_records.*

/**
 * 转账详情记录界面
 */
class AssetTransferRecordsActivity : SkinBaseActivity() {

    // CANCEL_RESULT_CODE is the request code for the detail screen, and TRANSFER_ACCOUNT_TYPE is
    // the intent extra key read by initTransferType.
    companion object {
        const val CANCEL_RESULT_CODE = 11001
        const val TRANSFER_ACCOUNT_TYPE = "TRANSFER_ACCOUNT_TYPE"
    }

    // Assigned in initEmptyViewModel, which init calls first, before the needRefreshData observer
    // that uses it is registered.
    private lateinit var emptyViewModel: EmptyViewModel

    private val assetViewModel: AssetTransferRecordsViewModel by lazy {
        getViewModel(this, AssetTransferRecordsViewModel::class.java)
    }

    // The TRANSATION default is always overwritten in initTransferType, which falls back to
    // ASSETFLOW.
    private var transferType = TransferType.TRANSATION

    // Order matters: transferType must be set before buildAdapter, because the adapter receives
    // its value at construction. The first page is requested only after every observer is
    // registered.
    override fun init() {
        initEmptyViewModel()
        initTransferType()
        initRecyclerView()
        subscribeLoadingState()
        subscribeNeedRefreshState()
        subscribeSwipeRefreshLayout()
        subscribeCancelRefresh()

        common_title_back.onTap {
            onBackPressed()
        }

        getMoreRecords()
    }

    override fun setLayout(): Int {
        return R.layout.activity_transfer_records
    }

    private fun initTransferType() {
        // A missing extra, or one that is not a TransferType, makes the safe cast yield null, so
        // the type becomes ASSETFLOW.
        transferType = (intent?.getSerializableExtra(TRANSFER_ACCOUNT_TYPE) as? TransferType) ?: TransferType.ASSETFLOW

        transferType?.let {
            initTransferData()
        }
    }

    // Only TRANSATION and TRANSFERWALLET set a title. For ASSETFLOW, the header shows whatever
    // title the activity already had.
    private fun initTransferData() {
        when (transferType) {
            TransferType.TRANSATION -> {
                title = getString(R.string.label_transfer_internal_records)
            }
            TransferType.TRANSFERWALLET -> {
                title = getString(R.string.label_transfer_wallet_records)
            }
            else -> {}
        }
        transfer_records_type_tv.text = title
    }

    private fun initRecyclerView() {
        val adapter = buildAdapter()
        recycleView.adapter = adapter
        // The callback rechecks isRefreshing at call time, so scrolling to the end during a
        // pull-to-refresh does not also request another page.
        recycleView.onLoadMore(!swipeRefreshLayout.isRefreshing) {
            if (!swipeRefreshLayout.isRefreshing) {
                getMoreRecords()
            }
        }
    }

    private fun buildAdapter(): TransferRecordsInternalAdapter {
        // The adapter holds the view model's dataSource list itself, so new data appears only
        // after needRefreshData triggers notifyDataSetChanged. The first callback opens the detail
        // screen and the second cancels the record.
        return TransferRecordsInternalAdapter(assetViewModel.dataSource, transferType,
            {
                //跳转详情
                toAssetTransferDetail(it)
            },
            {
                cancelOption(it)
            })
    }

    // A null record or null recordId is ignored, and types other than TRANSFERWALLET and
    // TRANSATION never cancel anything.
    private fun cancelOption(info: AssetTransferRecordBean?) {
        if (transferType == TransferType.TRANSFERWALLET) {//wallet
            info?.run {
                recordId?.run {
                    info?.run {  //取消wallet记录
                        assetViewModel.cancelTransferWallet(recordId!!)
                    }
                }
            }
        } else if (transferType == TransferType.TRANSATION) {//内部转账record
            info?.run {
                recordId?.run {
                    info?.run {
                        //取消内部转账的记录
                        assetViewModel.cancelTransferInternal(recordId!!)
                    }
                }
            }
        }
    }

    // Both the refresh and the next-page request identify the record kind to the view model only
    // by transferType.flag.
    private fun refreshRecords() {
        transferType?.run {
            assetViewModel.refreshAssetTransferRecords(transferType!!.flag)
        }
    }

    private fun getMoreRecords() {
        transferType?.run {
            assetViewModel.getMoreAssetTransferRecords(transferType!!.flag)
        }
    }

    private fun subscribeSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener {
            refreshRecords()
        }
    }

    private fun subscribeLoadingState() {
        assetViewModel.isLoading.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = it
        })
    }

    private fun subscribeNeedRefreshState() {
        // Resetting the flag to false after handling stops LiveData from redelivering the same
        // true value, for example to a re-created observer, and redrawing again.
        assetViewModel.needRefreshData.observe(this, Observer {
            if (it) {
                recycleView.adapter?.notifyDataSetChanged()
                if (assetViewModel.dataSource.isEmpty()) {
                    emptyViewModel.showEmptyView(getString(R.string.errorMessageNoData))
                } else {
                    emptyViewModel.hideEmptyView()
                }
                assetViewModel.needRefreshData.value = false
            }
        })
    }

    private fun subscribeCancelRefresh() {
        // The flag is cleared after one reload. RESULT_OK is set so the screen that opened this
        // one can tell a record was cancelled.
        assetViewModel.cancelRefreshData.observe(this, Observer {
            if (it) {
                //刷新数据
                refreshRecords()
                assetViewModel.cancelRefreshData.value = false

                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
            }
        })
    }

    private fun initEmptyViewModel() {
        emptyViewModel = EmptyViewModel(layoutInflater, layoutParent)
    }

    private fun toAssetTransferDetail(info: AssetTransferRecordBean?) {
        val intent = Intent(NgdesApplication.getInstance(), AssetFlowRecordsDetailActivity::class.java)
        intent.putExtra("EXTRA_DETAIL_TYPE", transferType)
        intent.putExtra("EXTRA_DETAIL_INFO", info)
        startActivityForResult(intent, CANCEL_RESULT_CODE)
    }

    // Any return carrying this request code reloads the list, whatever the resultCode, so a
    // cancellation made on the detail screen shows up here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CANCEL_RESULT_CODE) {
            assetViewModel.refreshAssetTransferRecords(transferType.flag)
        }

    }
}
