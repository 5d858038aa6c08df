/*
 * Shows the detail rows of one perpetual historical order. initData reads an order id and a
 * serialized HistoricalRecordsDetailsBean from the intent and asks the view model to load deals.
 * It then observes two LiveData flags: one triggers either an empty view or an adapter refresh,
 * and the other shows or hides the progress indicator.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.PerpetualHistoricalRecordsDetailsAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.HistoricalRecordsDetailsBean
import com.zenbeto.ngdes.model.PerpetualHistoricalRecordsViewModel
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.EmptyViewModel

class PerpetualHistoricalRecordsDetailsActivity : SkinBaseActivity() {
    companion object {
        var ORDER_SYS_ID = "ORDER_SYS_ID"
            private set
        var BEAN = "BEAN"
            private set
    }


    /**
     * Lazy because findViewById needs the layout in place, so first use must come after the
     * content view is set.
     */
    private val emptyViewModel by lazy {
        EmptyViewModel(layoutInflater, findViewById<LinearLayout>(R.id.recycler_view_layout))
    }
    private val viewModel: PerpetualHistoricalRecordsViewModel by lazy {
        ViewModelProviders.of(this).get(PerpetualHistoricalRecordsViewModel::class.java)
    }
    /**
     * Built from the view model's list, so a refresh shows new rows only through that list.
     */
    private val adapter by lazy {
        PerpetualHistoricalRecordsDetailsAdapter(viewModel.historicalRecordsDetailsList)
    }

    override fun setLayout(): Int = R.layout.records_details_layout

    override fun init() {
        initRecyclerView()
        initData()
        findViewById<LinearLayout>(R.id.historical_title_go_back).onClick {
            finish()
        }
    }

    private fun initData() {
        var orderSysId = intent.getStringExtra(ORDER_SYS_ID)
        // The cast is non-null: a missing or mismatched BEAN extra throws here, even when no id
        // was passed.
        var orderDetail = intent.getSerializableExtra(BEAN) as HistoricalRecordsDetailsBean
        // With a null or empty id, nothing is loaded and no observers are registered.
        if (orderSysId?.isNotEmpty() == true) {
            viewModel.getDealHistoryData(orderSysId!!,orderDetail)
            viewModel.dealHistoryUpadata.observe(this, Observer {
                if (it) {
                    if (viewModel.historicalRecordsDetailsList.size == 0) {
                        emptyViewModel?.showEmptyView(getString(R.string.errorMessageNoData))
                    } else {
                        adapter.notifyDataSetChanged()
                    }
                    // Resetting the flag means a repeated delivery of the old value, for example
                    // after the activity resumes, does nothing.
                    viewModel.dealHistoryUpadata.postValue(false)
                }
            })
            viewModel.progressUpadata.observe(this, Observer {
                if (it) {
                    progressShow()
                } else {
                    progressDismis()
                }
            })
        }

    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
