/*
 * Shows the user's fiat order records as a list that can be refreshed by swiping and extended by
 * scrolling to the end, with a filter dialog and a detail screen per record.
 * FiatOrderRecordsViewModel owns the records: the adapter is given its dataSource list itself, so
 * new data reaches the screen only when the needRefresh LiveData turns true and the observer calls
 * notifyDataSetChanged. The isLoading LiveData drives the swipe spinner, and that spinner state
 * also blocks load-more while a query runs. init wires everything once, while onResume re-queries
 * every time the screen returns to the foreground.
 */
package com.zenbeto.ngdes.otc

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onLoadMore
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.toast
import com.zenbeto.ngdes.views.EmptyViewModel
import kotlinx.android.synthetic.main.activity_fiat_order_records.*
import timber.log.Timber

class FiatOrderRecordsActivity : SkinBaseActivity() {
    /**
     * ViewModelProviders scopes this to the activity, so the same instance and its dataSource
     * survive configuration changes.
     */
    private val fiatOrderRecordsViewModel: FiatOrderRecordsViewModel by lazy {
        ViewModelProviders.of(this).get(FiatOrderRecordsViewModel::class.java)
    }

    /**
     * Lazy, so it is first built inside the needRefresh observer, after init has set up the
     * layout.
     */
    private val emptyViewModel: EmptyViewModel by lazy {
        EmptyViewModel(
            layoutInflater,
            layoutParent
        )
    }

    override fun setLayout(): Int {
        return R.layout.activity_fiat_order_records
    }

    override fun onResume() {
        super.onResume()
        fiatOrderRecordsViewModel.queryRecords()
    }

    override fun init() {
        subscribeImageBack()

        // Merchants get an info message instead of the record list
        try {
            // If reading or parsing the flag throws, the exception is swallowed and the normal
            // list setup below still runs.
            if (Preferences.otcMerchant.toBoolean()) {
                textName.text = getString(R.string.MerchantNoInfo)
                return
            }
        } catch (e: Exception) {
            Timber.d("")
        }

        initRecyclerAdapter()
        subscribeSwipeRefreshLayout()
        subscribeLoadingState()
        subscribeRecyclerView()
        subscribeRefreshingState()
        subscribeMessage()
        subscribeImageViewFilter()
    }

    private fun subscribeImageViewFilter() {
        common_title_menu.visibility = View.VISIBLE
        common_title_menu.onClick { filter() }
    }

    private fun filter() {
        FiatOrderRecordsFilterDialog.getInstance().show(supportFragmentManager)
    }

    private fun subscribeMessage() {
        fiatOrderRecordsViewModel.message.observe(this, Observer {
            it?.let {
                toast(it)
            }
        })
    }

    private fun subscribeRefreshingState() {
        // The observer acts only on true; setting false inside it re-enters with false, which the
        // if skips, so each refresh is handled once.
        fiatOrderRecordsViewModel.needRefresh.observe(this, Observer {
            if (it) {
                recyclerView.adapter?.notifyDataSetChanged()
                fiatOrderRecordsViewModel.needRefresh.value = false
                if (fiatOrderRecordsViewModel.dataSource.isNullOrEmpty())
                    // Covers both null and empty data, for example a query that returned no
                    // records.
                    emptyViewModel.showEmptyView(getString(R.string.errorMessageNoData))
                else emptyViewModel.hideEmptyView()
            }
        })
    }

    private fun initRecyclerAdapter() {
        recyclerView.adapter = FiatOrderRecordsAdapter(
            fiatOrderRecordsViewModel.dataSource,
            this::toRecordDetail
        )
    }

    private fun toRecordDetail(id: Long) {
        val intent = Intent(this, FiatOrderRecordDetailActivity::class.java)
        // The id is passed as a Long extra under this key.
        intent.putExtra("EXTRA_ORDER_ID", id)
        startActivity(intent)
    }

    private fun subscribeRecyclerView() {
        // The first argument is evaluated once, at subscription time, so the check inside the
        // lambda is what reflects the spinner state when the end is reached.
        recyclerView.onLoadMore(!swipeRefreshLayout.isRefreshing) {
            if (!swipeRefreshLayout.isRefreshing) fiatOrderRecordsViewModel.queryMoreRecords()
        }
    }

    private fun subscribeLoadingState() {
        fiatOrderRecordsViewModel.isLoading.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = it
        })
    }

    private fun subscribeSwipeRefreshLayout() {
        swipeRefreshLayout.onRefresh { fiatOrderRecordsViewModel.queryRecords() }
    }

    private fun subscribeImageBack() {
        common_title_back.onClick { onBackPressed() }
    }
}
