/*
 * Shows a paged list of perpetual contract order history, with pull-to-refresh, load-more, a
 * filter panel and per-item dialogs. initDatas asks the view model for the page in pageNum, and
 * the historyEntrustUpadata observer hands the result to the adapter and advances pageNum. Every
 * reload (resume, refresh or filter change) first resets load to false and pageNum to 1, so page 1
 * replaces the list instead of appending to it. isLoading blocks overlapping requests, load marks
 * the last page, and loading follows the view model's progress state so filters can't change
 * mid-request.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.HistoryEntrustAdapter
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.HistoricalRecordsDetailsBean
import com.zenbeto.ngdes.bean.HistoryOrderBean
import com.zenbeto.ngdes.dialogs.PerpetualHistoricalRecordsDialog
import com.zenbeto.ngdes.dialogs.share.PositionShareDialog
import com.zenbeto.ngdes.experimental.onLoadMore
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.PerpetualHistoricalRecordsViewModel
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.formatDate
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.EmptyViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.historical_records_layout.*
import timber.log.Timber

class PerpetualHistoricalRecordsActivity : SkinBaseActivity() {

    /**
     * Scoped to this activity through ViewModelProviders, so its LiveData is observed with this
     * activity as lifecycle owner.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(PerpetualHistoricalRecordsViewModel::class.java)
    }

    /**
     * Created lazily because findViewById only works once the layout from setLayout is in place.
     */
    val emptyViewModel by lazy {
        EmptyViewModel(layoutInflater, findViewById(R.id.recycler_view_layout))
    }

    /**
     * Copies every value emitted by progressUpadata; while true, confirmListener refuses filter
     * changes with a toast.
     */
    var loading = false //防抖动

    override fun init() {
        initRecyclerView()
        historyEntrustListener()
        historical_title_go_back.onClick { finish() }
        initScreen()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the end-of-list flag and going back to page 1 makes each return to the screen
        // reload from the top.
        load = false
        pageNum = 1
        initDatas()
    }

    //是否有筛选弹窗
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Back first closes an open filter panel, then a showing progress indicator, and only then
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (historical_screen_layout.visibility == View.VISIBLE) {
                historical_screen_layout?.disimis()
                return true
            }
        }
        return if (progressIsShowin()) {
            progressDismis()
            true
        } else super.onKeyUp(keyCode, event)
    }

    /**
     * Filter values sent with each request, all empty until the filter panel confirms a choice.
     */
    private var instrumentId = ""
    private var entrustType = ""
    private var orderType = ""

    private fun initScreen() {
        historical_title_screen.onTap {
            historical_screen_layout.visibility =
                if (historical_screen_layout.visibility == View.VISIBLE) View.GONE
                else {
                    // The panel is seeded with the current filters each time it opens, so it shows
                    // what is applied.
                    historical_screen_layout.setPageState(orderType, instrumentId, entrustType)
                    View.VISIBLE
                }
        }
        historical_screen_layout.confirmListener = { instrumentId, entrustType, orderType ->
            if (this.instrumentId != instrumentId || this.entrustType != entrustType || this.orderType != orderType) {
                if (loading) ToastUtil.showMessage(R.string.tips_progressing)
                else {
                    this.instrumentId = instrumentId
                    this.entrustType = entrustType
                    this.orderType = orderType
                    swipeRefreshLayout.isRefreshing = true
                    load = false
                    pageNum = 1
                    initDatas()
                }
            }
        }
    }

    private val adapter: HistoryEntrustAdapter by lazy {
        HistoryEntrustAdapter(
            ArrayList(),
            this::onItemClickListener,
            this::tipsCommissionPrice,
            this::tipsAveragePrice,
            this::share
        )
    }

    val recommendUrl by lazy {
        intent.getStringExtra(RECOMMEND_URL)
    }

    private fun initRecyclerView() {
        recyclerView.adapter = adapter
        emptyViewModel.showEmptyView(getString(R.string.errorMessageNoData))
        refreshListener()
    }

    private fun refreshListener() {
        // Load-more is ignored with a toast when the last page has arrived (load) and with another
        // toast while a request is still running.
        recyclerView.onLoadMore(!swipeRefreshLayout.isRefreshing) {
            if (load) ToastUtil.showMessage(R.string.tips_there_is_no_more) //屏蔽上拉加载
            else {
                if (!isLoading) {
                    initDatas()
                } else ToastUtil.showMessage(R.string.tips_loading)
            }
        }
        swipeRefreshLayout.setOnRefreshListener {

            Timber.d("mY--setOnRefreshListener")

            load = false
            pageNum = 1
            initDatas()
        }
    }


    private var pageNum = 1

    private fun initDatas() {
        // With a network the request goes out only if none is pending; without one the refresh
        // spinner is stopped so it doesn't spin forever.
        GlobalValue.checkHaveNet({
            if (!isLoading) {
                // Set before the request and cleared only by the data observer, so a request that
                // never reports back leaves load-more blocked.
                isLoading = true
                viewModel.getHistoryEntrustData(pageNum, orderType, instrumentId, entrustType)
            }
        }, {
            swipeRefreshLayout.isRefreshing = false
        })
    }


    private var isLoading = false
    private var load = false

    /**
     * Gson serializes the row and parses it back as HistoricalRecordsDetailsBean, copying fields
     * that share JSON names; a missing result or any exception means the details screen is not
     * opened.
     */
    fun onItemClickListener(result: HistoryOrderBean) {
        val intent = Intent(this, PerpetualHistoricalRecordsDetailsActivity::class.java)
        intent.putExtra(PerpetualHistoricalRecordsDetailsActivity.ORDER_SYS_ID, result.orderSysId)
        try {
            val gson = Gson()
            val bean = gson.fromJson(gson.toJson(result), HistoricalRecordsDetailsBean::class.java)!!
            intent.putExtra(PerpetualHistoricalRecordsDetailsActivity.BEAN, bean)
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    fun tipsCommissionPrice(result: HistoryOrderBean) {
        try {
            val tips = getString(
                R.string.tips_force_close_price,
                formatDate("yyyy-MM-dd HH:mm:ss", result.updateTime),
                PriceDecimalsUtil.getFormatDecimals(result.instrumentId, result.forceClosePrice)
            )
            val dialog = PerpetualHistoricalRecordsDialog.newInstance(
                getString(R.string.title_description_of_qiangping_order), tips
            )
            dialog.show(supportFragmentManager)
            dialog.setConfirmListener(object : PerpetualHistoricalRecordsDialog.OnClickListener {
                override fun confirmClickListener() {
                }
            })
        } catch (e: Exception) {
        }
    }

    fun tipsAveragePrice(result: HistoryOrderBean) {
        // Falls back to the generic force-deal text when forceClosePrice is null or empty;
        // otherwise the text is filled with order time, force-close price and current price.
        var tips: String? = null
        var currentPrice: String
        try {
            currentPrice = formatDecimalNoComma(
                result.currentPrice,
                result.priceDecimals.toInt()
            )
        } catch (e: Exception) {
            // A current price that can't be formatted with priceDecimals is shown as "0.00" and
            // does not stop the dialog.
            currentPrice = "0.00"
        }
        tips = if (result.forceClosePrice.isNullOrEmpty()) {
            getString(R.string.tips_force_deal_price)
        } else {
            result.forceClosePrice?.let {
                getString(
                    R.string.tips_force_deal_price1,
                    stampToDate(result.orderTime, "yyyy-MM-dd HH:mm:ss"),
                    formatDecimalNoComma(it, result.priceDecimals.toInt()),
                    currentPrice
                )
            }
        }
        val dialog = PerpetualHistoricalRecordsDialog.newInstance(
            getString(R.string.title_description_of_force_order), tips ?: ""
        )
        dialog.show(supportFragmentManager)
        dialog.setConfirmListener(object : PerpetualHistoricalRecordsDialog.OnClickListener {
            override fun confirmClickListener() {
            }
        })
    }

    /**
     * Reads time as epoch milliseconds, so "0" formats as the epoch start in the device time zone;
     * text that isn't a number throws NumberFormatException.
     */
    fun stampToDate(time: String, pattern: String): String {
        val simpleDateFormat = SimpleDateFormat(pattern)
        val lt = time.toLong()
        return simpleDateFormat.format(Date(lt))
    }

    fun share(result: HistoryOrderBean) {
        try {
            // Profit per contract unit is closeProfit / (volumeTraded × contract value), cut to 8
            // decimals. With closeProfit 10, volume 2 and contract value 0.01 it is 10 / 0.02 =
            // 500.
            val itemPrice = BigDecimal(result.closeProfit).divide(
                (BigDecimal(result.volumeTraded).multiply(
                    BigDecimal(
                        PriceDecimalsUtil.contractValueMap[result.instrumentId].toString()
                    )
                )), 8, RoundingMode.DOWN
            ).toPlainString()
            val profitAndLossPrice =
                if (result.direction == "1") BigDecimal(itemPrice).multiply(BigDecimal("-1")).toPlainString() else itemPrice
            val income =
                formatDecimalNoComma(result.closeProfit, 4)
            val recommendUrl = GlobalValue.recommendUrl
            val sellPrice = BigDecimal(profitAndLossPrice).add(BigDecimal(result.currentPrice)).toPlainString()
            val closePrice = formatDecimalNoComma(sellPrice ,result.priceDecimals.toInt())
            val transactionPrice =
                formatDecimalNoComma(result.currentPrice, result.priceDecimals.toInt())
            val instrumentName = result.instrumentName
            val direction = result.direction
            val combOffsetFlag = result.combOffsetFlag
            val lever = result.lever
            val recommendCode = GlobalValue.recommendCode
            val data = PositionShareDialog.PositionShareDialogData(
                recommendUrl,
                closePrice,
                transactionPrice,
                instrumentName,
                direction,
                combOffsetFlag,
                lever,
                recommendCode,
                true,
                income
            )
            val dialog = PositionShareDialog.newInstance(data)
            dialog.show(supportFragmentManager)
        } catch (error: Exception) {
        }
    }


    private fun historyEntrustListener() {
        viewModel.historyEntrustUpadata.observe(this, Observer {
            if (it) {
                // pageNum is passed so the adapter can tell a first page, which replaces the rows,
                // from a later one.
                adapter.setData(viewModel.historyOrderList, pageNum)
                if (adapter.getData().size == 0) emptyViewModel.showEmptyView(getString(R.string.errorMessageNoData))
                else emptyViewModel.hideEmptyView()
                if (pageNum == 1) recyclerView.scrollToPosition(0)
                isLoading = false
                // A page shorter than Page.PAGE_SIZE marks the end of the list. A full page, or an
                // empty one since 0 % PAGE_SIZE is 0, leaves load false, so another load-more can
                // run.
                load = viewModel.historyOrderList.size % Page.PAGE_SIZE != 0
                // Advanced only after a successful update, so the next load-more asks for the
                // following page.
                pageNum++
            }
        })
        viewModel.progressUpadata.observe(this, Observer {
            // The spinner stops when progress ends, whatever the result, including when no data
            // update was posted.
            if (!it) swipeRefreshLayout.isRefreshing = false
            loading = it
        })
    }

    companion object {
        /**
         * Intent extra key read by recommendUrl; the setter is private, so only this class can
         * change it.
         */
        var RECOMMEND_URL = "RECOMMEND_URL"
            private set
    }

    override fun setLayout() = R.layout.historical_records_layout

}
