/*
 * Shows a paged list of announcements fetched through InformationListViewModel and lets the user
 * pick one. Every request goes through load(), which bumps pageNo before calling the view model.
 * The view model reports back through two observed values: one clears the load-more and refresh
 * state, the other feeds the adapter and clears it first when page 1 arrives. On API 23 and above,
 * scrolling fades in the top title and asks for the next page near the list end. A tap either
 * opens the detail screen or returns the chosen id to the caller, depending on the IDENTIFICATION
 * extra.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.InformationAdapter
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AnnounceListBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.InformationListViewModel
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil

class InformationListActivity : SkinBaseActivity(), InformationAdapter.OnClickListener {

    /**
     * Null when the launching intent has no IDENTIFICATION extra; onClick handles null and empty
     * the same way.
     */
    private val goOnTag by lazy { intent.getStringExtra("IDENTIFICATION") }
    /**
     * Page last requested; load() increments before sending, so the first request asks for page 1.
     */
    private var pageNo: Int = 0
    private val data = arrayListOf<AnnounceListBean>()
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(InformationListViewModel::class.java)
    }
    private val adapter by lazy {
        InformationAdapter(data, this)
    }

    override fun setLayout() = R.layout.activity_information_list

    override fun init() {
        viewModelListener()
        findViewById<TextView>(R.id.notice_top_title_text).paint?.isFakeBoldText = true
        findViewById<TextView>(R.id.notice_list_title_text).paint?.isFakeBoldText = true
        findViewById<TextView>(R.id.notice_top_title_text).alpha = 0F

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fades in the top title while scrolling and loads the next page near the end of the list
            findViewById<NestedScrollView>(R.id.notice_scroll_view).setOnScrollChangeListener(View.OnScrollChangeListener { v, _, scrollY, _, _ ->
                if (listTitleTextHeight == 0) {
                    listTitleTextHeight = findViewById<TextView>(R.id.notice_list_title_text).height
                }
                // Falls back to 100 px while the title is still unmeasured, which also keeps the
                // division below from dividing by zero.
                if (listTitleTextHeight == 0) {
                    listTitleTextHeight = 100
                }
                // With a 100 px title, scrollY 50 gives alpha 0.5, and scrollY 250 gives 2.5,
                // clamped to 1.
                var alpha = scrollY.toFloat() / listTitleTextHeight
                if (alpha > 1) alpha = 1F
                findViewById<TextView>(R.id.notice_top_title_text).alpha = alpha
                if (v != null) {
                    val scrollLayout = findViewById<NestedScrollView>(R.id.notice_scroll_view).getChildAt(0) as LinearLayout
                    // True once the scroll passes the second child's height minus the viewport and
                    // title heights, e.g. 2000 - 800 - 100 = 1100 px.
                    val isLowOfList = scrollY > scrollLayout.getChildAt(1).measuredHeight - v.measuredHeight - listTitleTextHeight
                    // The flag keeps repeated scroll events from starting overlapping requests;
                    // only the progress observer clears it.
                    if (!loadMoreing && isLowOfList) {
                        loadMoreing = true
                        onLoadMore()
                    }
                }
            })
        }
        findViewById<RecyclerView>(R.id.notice_recycleView).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { loadFirst() }
        loadFirst()
        findViewById<LinearLayout>(R.id.back).onTap { finish() }
    }

    private var loadMoreing = false
    private fun onLoadMore() {
        // A last page shorter than PAGE_SIZE means there is nothing more to fetch; on this return
        // loadMoreing stays true until a later progress update clears it.
        if (viewModel.list.size != Page.PAGE_SIZE) {
            ToastUtil.showMessage(R.string.tips_there_is_no_more)
            return
        }
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            load()
        } else {
            ToastUtil.showMessage(R.string.tips_loading)
        }
    }

    override fun onClick(information: AnnounceListBean) {
        // A non-empty extra starts the detail screen on top and passes the extra along; otherwise
        // the id is saved in Preferences and handed back as an OK result.
        goOnTag?.run {
            if (isNotEmpty()) {
                val intentData = Intent(NgdesApplication.instance, InformationDetailActivity::class.java)
                intentData.putExtra("IDENTIFICATION", "IDENTIFICATION")
                intentData.putExtra("EXTRA_INFORMATION_ID", information.id.toString())
                startActivity(intentData)
            } else {
                information.id?.run {
                    Preferences.addInformationId(toString())
                }
                val intent = Intent(this@InformationListActivity, InformationDetailActivity::class.java)
                intent.putExtra("EXTRA_INFORMATION_ID", information.id.toString())
                setResult(RESULT_OK, intent)
                finish()
            }
        } ?: kotlin.run {
            information.id?.run {
                Preferences.addInformationId(toString())
            }

            val intent = Intent(this@InformationListActivity, InformationDetailActivity::class.java).apply {
                putExtra("EXTRA_INFORMATION_ID", information.id.toString())
            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Cached title height, used both as the fade distance and as the end-of-list margin.
     */
    private var listTitleTextHeight: Int = 0

    private fun loadFirst() {
        // Resetting to 0 makes load() ask for page 1, which the list observer treats as a fresh
        // list.
        pageNo = 0
        load()
    }

    private fun viewModelListener() {
        viewModel.progressUpdate.observe(this, Observer {
            if (it) {
                progressShow()
            } else {
                // A finished request allows load-more again and stops the pull-to-refresh spinner.
                loadMoreing = false
                progressDismis()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        })

        viewModel.informationListUpdate.observe(this, Observer {
            // Empty results leave the adapter untouched, so a refresh that returns nothing keeps
            // the old items.
            if (it && viewModel.list.size > 0) {
                if (pageNo == 1) {
                    adapter.clear()
                }
                adapter.setData(viewModel.list)
            }
        })
    }

    private fun load() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        pageNo++
        viewModel.getAnnounceList(pageNo.toString(), Page.PAGE_SIZE.toString())
    }
}
