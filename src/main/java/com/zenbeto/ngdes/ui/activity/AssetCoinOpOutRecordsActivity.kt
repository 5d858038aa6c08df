/*
 * Shows a paged list of coin-out records for the transfer type passed in the intent. The view
 * model's LiveData drives the list, the refresh spinner, toasts, the sign-in prompt and the empty
 * view. init must create the empty view before the refresh observer can use it. Pull-to-refresh,
 * returning from the detail screen and a completed cancel all re-run the first-page fetch.
 * Scrolling to the end asks for the next page unless a refresh is running.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.TransferCoinOpOutAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AssetCoinOpOutBean
import com.zenbeto.ngdes.experimental.onLoadMore
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AssetCoinOpOutRecordsViewModel
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.utils.toast
import com.zenbeto.ngdes.views.EmptyViewModel
import kotlinx.android.synthetic.main.activity_transfer_records.*

class AssetCoinOpOutRecordsActivity : SkinBaseActivity() {

  companion object {
    const val DEL_RECORDS_CODE = 10001
    const val TRANSFER_ACCOUNT_TYPE = "TRANSFER_ACCOUNT_TYPE"
  }

  // getIntExtra gives 0 when the extra is absent, but a null intent leaves this null, and then
  // refreshRecords and getMoreRecords send nothing.
  private var transferType: Int? = 0

  private lateinit var emptyViewModel: EmptyViewModel
  private val assetViewModel by lazy {
    getViewModel(this, AssetCoinOpOutRecordsViewModel::class.java)
  }

  private val buildAdapter by lazy {
    // The first callback opens the detail screen for a tapped record; the second asks the view
    // model to cancel that record.
    TransferCoinOpOutAdapter(arrayListOf(), {
      toAssetTransferDetail(it)
    }, { it ->
      coinOutCancel(it)
    })
  }


  override fun setLayout(): Int = R.layout.activity_transfer_records

  override fun init() {
    initEmptyViewModel()
    initTransferType()
    initRecyclerView()
    subscribeLoadingState()
    ///初始化登录状态
    subscribeLoginState()
    //刷新数据
    subscribeNeedRefreshState()
    subscribeSwipeRefreshLayout()
    subscribeCancelRefresh()
    common_title_back.onTap { onBackPressed() }
    refreshRecords()
  }

  private fun initTransferType() {
    transferType = this.intent?.getIntExtra(TRANSFER_ACCOUNT_TYPE, 0)
    transferType?.let { initTransferData(it) }
  }

  private fun initTransferData(transferType: Int) {
    val text = getString(R.string.label_export_coin_records)
    transfer_records_type_tv.text = text
  }

  private fun initRecyclerView() {
    recycleView.adapter = buildAdapter
    // The check inside the callback is made again on each trigger, so no next page is requested
    // while the spinner shows a refresh.
    recycleView.onLoadMore(!swipeRefreshLayout.isRefreshing) {
      if (!swipeRefreshLayout.isRefreshing) {
        getMoreRecords()
      }
    }
  }

  fun coinOutCancel(cancelInfo: AssetCoinOpOutBean?){
    // A null bean or a null businessNo sends no request; a finished cancel comes back through
    // cancelRefreshData.
    cancelInfo?.businessNo?.let { businessNo ->
      assetViewModel.cancelOutCoins(businessNo)
    }
  }

  fun refreshRecords() {
    // The type goes to the view model as a decimal string, e.g. 3 becomes "3".
    transferType?.let { assetViewModel.refreshAssetCoinOpRecords(it.toString()) }
  }

  ///获取更多数据
  private fun getMoreRecords() {
    transferType?.let { assetViewModel.getMoreAssetCoinOpRecords(it.toString()) }
  }

  private fun subscribeSwipeRefreshLayout() {
    swipeRefreshLayout.setOnRefreshListener {
      refreshRecords()
    }
  }

  /**
   * 检测网络请求状态
   */
  private fun subscribeLoadingState() {
    val model = assetViewModel ?: return
    model.isLoading.observe(this) { isLoading ->
      swipeRefreshLayout.isRefreshing = isLoading
    }
    model.message.observe(this) { message ->
      message?.let { toast(it) }
    }
  }

  private fun subscribeNeedRefreshState() {
    assetViewModel.needRefreshData.observe(this, { needRefresh ->
      if (needRefresh) {
        // isLoadMore is true only when the view model's page reads 2, and the empty view shows
        // only when that holds and dataSource is empty; any other case hides it.
        val isLoadMore = assetViewModel.page == 2
        if (assetViewModel.dataSource.isEmpty() && isLoadMore) {
          buildAdapter.setData(assetViewModel.dataSource, isLoadMore)
          emptyViewModel.showEmptyView(getString(R.string.errorMessageNoData))
        } else {
          buildAdapter.setData(assetViewModel.dataSource, isLoadMore)
          emptyViewModel.hideEmptyView()
        }
      }
    })
  }

  ///判断登录状态
  private fun subscribeLoginState() {
    assetViewModel.needSigninLiveData.observe(this, { needSignin ->
      if (needSignin) {
        signin(this)
        // Resetting to false keeps sign-in from launching again when LiveData replays its last
        // value to this observer.
        assetViewModel.needSigninLiveData.value = false
      }
    })
  }

  /// 订阅撤销后的刷新状态
  private fun subscribeCancelRefresh() {
    assetViewModel.cancelRefreshData.observe(this, Observer { needRefresh ->
      if (needRefresh) {
        refreshRecords()
        // Reset so the replayed value does not trigger another refresh.
        assetViewModel.cancelRefreshData.value = false
      }
    })
  }

  private fun initEmptyViewModel() = run {
    emptyViewModel = EmptyViewModel(this.layoutInflater, layoutParent)
  }

  // 跳转详情界面
  fun toAssetTransferDetail(info: AssetCoinOpOutBean) {
    startActivityForResult(Intent(NgdesApplication.instance, AssetFlowRecordsDetailActivity::class.java).apply {
      putExtra("EXTRA_DETAIL_INFO", info)
      putExtra("EXTRA_DETAIL_TYPE", TransferType.COINOUT)
    }, DEL_RECORDS_CODE)
  }

  ///刷新记录
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      // The list is reloaded whatever resultCode the detail screen returns.
      DEL_RECORDS_CODE -> {//如果删除了条目 重新获取数据
        refreshRecords()
      }
    }
  }
}
