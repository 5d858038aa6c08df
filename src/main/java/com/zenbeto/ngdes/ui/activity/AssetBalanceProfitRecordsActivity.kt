/*
 * Shows a paged list of balance-profit records that can be narrowed to one type code, backed by
 * AssetBalanceProfitModel. init sets up the empty-state helper first, then wires the title bar,
 * pull-to-refresh and the list. It then subscribes to the model's LiveData and finally requests
 * the first page with the current filter. The adapter reads viewModel.recordSource directly, so
 * the model fills that list and signals needRefresh; the adapter is then notified and the empty
 * view toggled by item count. Picking a filter stores its code and reloads from the start, and
 * tapping a record opens the detail screen with its id.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.AssetBalanceProfitModel
import com.zenbeto.ngdes.adapter.AssetBalanceProfitRecordAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.SavingRecordBean
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.experimental.onLoadMore
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.views.EmptyViewModel
import kotlinx.android.synthetic.main.activity_transfer_records.*

class AssetBalanceProfitRecordsActivity: SkinBaseActivity() {

    private val viewModel: AssetBalanceProfitModel by lazy {
        ViewModelProviders.of(this).get(AssetBalanceProfitModel::class.java)
    }
    private var filterDialog: SingleChoiceDialog? = null
    // An empty string means no filter ("All"), otherwise "1", "2" or "3"; it is passed to every
    // refresh and load-more so paging stays within the chosen type.
    private var currentFilterType = ""
    private lateinit var emptyViewModel: EmptyViewModel

    override fun setLayout(): Int = R.layout.activity_transfer_records

    override fun init() {
        // Must run before subscribData, because the needRefresh observer uses the lateinit
        // emptyViewModel and would throw if it were not yet set.
        initEmptyViewModel()
        transfer_records_type_tv.text = getString(R.string.title_asset_balance_profit_records)
        common_title_back.onTap {
            onBackPressed()
        }
        common_title_menu.visibility = LinearLayout.VISIBLE
        common_title_menu.onTap {
            showFilterDialog()
        }

        swipeRefreshLayout.onRefresh {
            viewModel.refreshRecord(currentFilterType)
        }
        initRecyclerView()
        subscribData()
        // Requested after subscribing, so the observers are attached when the first page arrives.
        viewModel.refreshRecord(currentFilterType)
    }

    private fun subscribData() {
        viewModel.needRefresh.observe(this, Observer {
            if (it) {
                recycleView.adapter?.notifyDataSetChanged()
                // The count comes from the adapter over viewModel.recordSource, so an empty
                // filtered result shows the no-data message.
                if(recycleView?.adapter?.itemCount!!>0){
                    emptyViewModel.hideEmptyView()
                }else{
                    emptyViewModel.showEmptyView(getString(R.string.errorMessageNoData))
                }
            }
        })
        viewModel.isLoading.observe(this, Observer {
            // The model's loading flag drives the refresh spinner, which also gates load-more
            // below.
            swipeRefreshLayout.isRefreshing = it
        })
    }

    private fun initRecyclerView() {
        recycleView.adapter = buildAdapter()
        // The argument is evaluated once at setup; the check inside the callback repeats it on
        // each trigger, so paging is skipped while a refresh runs.
        recycleView.onLoadMore(!swipeRefreshLayout.isRefreshing) {
            if (!swipeRefreshLayout.isRefreshing) {
                getMoreRecords()
            }
        }
    }

    private fun getMoreRecords() {
        viewModel.getMoreRecord(currentFilterType)
    }

    private fun initEmptyViewModel() {
        emptyViewModel = EmptyViewModel(layoutInflater, layoutParent)
    }

    private fun buildAdapter() = AssetBalanceProfitRecordAdapter(viewModel.recordSource){
        toRecordsDetail(it)
    }

    private fun showFilterDialog() {
        val list = arrayListOf<String>()
        list.add(getString(R.string.labelAll))
        list.add(getString(R.string.labelAssetBalanceProfitApply))
        list.add(getString(R.string.labelAssetBalanceProfitRedemption))
        list.add(getString(R.string.labelInterest))
        filterDialog = SingleChoiceDialog.newInstance("", list, object : SingleChoiceDialog.OnSelectedListener{
            override fun selected(position: Int) {
                // Dialog positions map to type codes: picking position 2 sets "2" and reloads
                // redemption records, while position 0 ("All") or any other index gives "".
                currentFilterType = when(position) {
                    1 -> "1"
                    2 -> "2"
                    3 -> "3"
                    else -> ""
                }
                viewModel.refreshRecord(currentFilterType)
            }
        })
        filterDialog?.show(supportFragmentManager)
    }

    private fun toRecordsDetail(it: SavingRecordBean) {
        val intent = Intent(this, AssetBalanceProfitRecordsDetailActivity::class.java)
        // The detail screen reads this extra with getStringExtra("id").
        intent.putExtra("id", it.id)
        startActivity(intent)
    }

}
