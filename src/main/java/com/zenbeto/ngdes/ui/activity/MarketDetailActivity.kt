/*
 * Drives a market detail screen for one trading pair. It shows a candlestick chart filled by HTTP
 * pages and socket pushes, plus an order book, a recent-trades list and an introduction in a
 * three-page pager, all under a header of high, low, volume, latest price and change. init wires
 * everything once; onResume clears the screen, requests the first candle page and subscribes, and
 * onPause unsubscribes and empties the chart. Period buttons, the More popup and the sidebar
 * picker all resubscribe through switchKlineInfo or setSocketListener. GlobalValue.selectMarketId
 * is written on entry and on market change, then restored to the entry value on destroy unless a
 * buy or sell hand-off cleared it.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.icechao.klinelib.adapter.KLineChartAdapter
import com.icechao.klinelib.formatter.DateFormatter
import com.icechao.klinelib.formatter.IValueFormatter
import com.icechao.klinelib.utils.SlidListener
import com.icechao.klinelib.utils.Status.HollowModel
import com.icechao.klinelib.utils.Status.IndexStatus
import com.icechao.klinelib.utils.Status.KlineStatus
import com.icechao.klinelib.utils.Status.MainStatus
import com.icechao.klinelib.utils.Status.MaxMinCalcModel
import com.icechao.klinelib.utils.Status.YLabelModel
import com.icechao.klinelib.view.KChartView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.VolumeAdapter
import com.zenbeto.ngdes.apis.network.netState.NetChangeObserver
import com.zenbeto.ngdes.apis.network.netState.NetStateReceiver
import com.zenbeto.ngdes.base.BaseActivityHaveProgress
import com.zenbeto.ngdes.bean.KChartBean
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.dialogs.SidebarDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.KLineViewModel
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.socket.socket.TimeBlock
import com.zenbeto.ngdes.socket.socket.listener.EntrustInfo
import com.zenbeto.ngdes.socket.socket.listener.KlineInfo
import com.zenbeto.ngdes.socket.socket.listener.TradesInfo
import com.zenbeto.ngdes.trade.TAG_TRADE_POSITION
import com.zenbeto.ngdes.trade.TRADE_POSITION_BUY
import com.zenbeto.ngdes.trade.TRADE_POSITION_SELL
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.checkLogin
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import com.zenbeto.ngdes.utils.config.ActivityResultCodeConfig
import com.zenbeto.ngdes.utils.isMIUI
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.views.MSwitch
import com.zenbeto.ngdes.views.handicapView.HandicapView
import skin.support.SkinCompatManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 行情详情页：K线图、盘口、最新成交、简介
 */
class MarketDetailActivity : BaseActivityHaveProgress() {

    /**
     * Intent extra keys. Within this activity only EXTRA_MARKET_ID is read, in initIntent.
     */
    companion object {
        const val EXTRA_MARKET_ID = "EXTRA_MARKET_ID"
        const val SIDEBAR_INFO = "SIDEBAR_INFO"
        const val IS_PERPETUAL_GO_ON = "IS_PERPETUAL_GO_ON"
    }

    /** 侧边那个弹窗 */
    private var sidebarDialog: SidebarDialog? = null

    /** 当前币对 */
    private var marketId: String? = null

    /** 网络监听 */
    private var netListener: NetChangeObserver? = null
    /**
     * The More popup, built in init by initMoreKLineWindow; its dismiss listener decides whether
     * the period highlight or a More choice stays shown in the header.
     */
    private var popupWindowMore: PopupWindow? = null
    /**
     * The indicator popup, built in init; the indicator tap handler also builds it if it is still
     * null.
     */
    private var popupWindowTarget: PopupWindow? = null
    /**
     * Period button that is currently highlighted. It starts as the 15-minute button, matching the
     * default klineTime, and several handlers dereference it with !!, so initWidgetListener must
     * set it during init before any popup can be opened.
     */
    var selectBtn: Button? = null
    /** 《更多》里选中的按钮 */
    private var kLineSelectionBtn: RadioButton? = null
    /**
     * Start time of the last requested candle page. initKlineData compares each new start against
     * it to drop repeat requests; onResume and switchKlineInfo set it back to 0 so the previous
     * period's start is not compared against the next request.
     */
    var startTime: Long = 0L
    /**
     * Selected lower-pane indicator button (MACD, KDJ, RSI or WR); null after the selected one is
     * tapped again, which draws IndexStatus.NONE.
     */
    private var targetSelectBtn: Button? = null
    /**
     * Selected main-chart overlay button (MA or BOLL); set to MA when the indicator popup is
     * built, null after a repeat tap removes the overlay.
     */
    private var targetTopSelectBtn: Button? = null
    override fun setLayout() = R.layout.activity_market_detail

    private fun setMContentView() {
        // On MIUI only, the window gets translucent status and navigation bars with system bar
        // backgrounds and both bars colored blue; on other systems nothing changes.
        if (isMIUI()) {
            // MIUI 沉浸式状态栏
            window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                statusBarColor = Color.BLUE
                navigationBarColor = Color.BLUE
            }
        }
    }

    /** 左边买卖盘口 */
    private val handicapLayout: View by lazy { View.inflate(this, R.layout.k_line_left_handicap_layout, null) }
    /** 右边交易详情 */
    private val detailLayout: View by lazy { View.inflate(this, R.layout.k_line_right_detail_layout, null) }
    /**  简介 */
    private val briefIntroductionLayout: View by lazy { View.inflate(this, R.layout.k_line_brief_introduction_layout, null) }
    /** 点了more的popWindow  */
    internal val popupViewMoreLayout: View by lazy { View.inflate(this, R.layout.k_line_btn_more_layout, null) }
    /** 技术指标的弹窗 */
    private val popupViewTargetLayout: View by lazy { View.inflate(this, R.layout.k_line_btn_target_layout, null) }
    /** 最新成交 */
    private val volumeAdapter: VolumeAdapter by lazy(VolumeAdapterFactory)
    /** K线图数据适配器 */
    internal val mAdapter: KLineChartAdapter<KChartBean> by lazy { KLineChartAdapter<KChartBean>() }
    /**
     * Titles are read by position in initViewPager, so the array needs at least one entry per
     * pager page, three in all.
     */
    private val tabTitles: Array<String> by lazy {
        resources.getStringArray(R.array.detailTabs)
    }
    /** 时间切换按钮 */
    private val kLeanSwitchBtnList = ArrayList<Button>()

    /** 副图技术指标按钮（MACD/KDJ/RSI/WR） */
    private val targetBtns = ArrayList<Button>()
    /** 主图技术指标按钮（MA/BOLL） */
    private val targetTopBtns = ArrayList<Button>()
    /**
     * Order book state shared by the socket subscription, the HTTP snapshot fed in
     * setSocketListener and the HandicapView observer.
     */
    internal val entrustInfo: EntrustInfo by lazy(EntrustInfoDefault)
    /**
     * Recent trades and candle stream holders; both are handed to SocketUtil as receivers and
     * observed only between setSocketListener(true) and setSocketListener(false).
     */
    private val tradesInfo by lazy { TradesInfo() }
    private val klineInfo by lazy { KlineInfo() }

    /** K线图VM逻辑 */
    internal val kLineViewModel: KLineViewModel by lazy { this.getViewModel(this, KLineViewModel::class.java) }
    /**
     * Latest market list pushed by the markets observer; selectMarketClick seeds a new sidebar
     * dialog from it, or replaces it with default beans when it holds no perpetual pair.
     */
    private var sidebarInfo: ArrayList<TransformMarketBean> = ArrayList()

    /** 进入页面前选中的币对 */
    private var oldMarketId = ""

    /** K线图时间轴 */
    var klineTime = TimeBlock.FIFTEENMIN.value
    /** 精度 */
    private var priceDecimals = 1
    var isKlineShow = true
    private val instance = SkinCompatManager.getInstance()
    /**
     * Night flag read from Preferences when the activity is built; the title switch updates both
     * this field and the stored preference.
     */
    private var isNight = Preferences.isNight

    /** 上次加载更多的时间 */
    var loadMoreTime = System.currentTimeMillis()
    /**
     * Order matters. The switch and setPageMode theme the page from isNight, initIntent sets
     * marketId before initTabs fills the introduction, and initKlineView sets the chart to
     * MainStatus.NONE before initTargetKLineWindow selects MA. The LiveData observers are attached
     * here, before the first candle request, which only happens in onResume.
     */
    override fun init() {
        initSwitch()
        setPageMode(true)
        netListener()
        initIntent()
        netDataListener()
        initKlineView()
        initTabs()
        initTargetKLineWindow()
        initMoreKLineWindow()
        initWidgetListener()
    }

    /**
     * Each resume starts from a blank header and book, resumes the HandicapView, requests the
     * first HTTP page of candles and opens the socket subscriptions; the chart was emptied in
     * onPause, so nothing from the previous session is merged.
     */
    override fun onResume() {
        super.onResume()
        // 重置为无数据状态
        initNoInfo(true)
        startTime = 0
        handicapLayout.findViewById<HandicapView>(R.id.k_line_handicaps)?.setResume(true)
        // 这里获取k线图
        initKlineData(true)
        //订阅
        setSocketListener(true)
    }

    /**
     * Pausing freezes the HandicapView and drops every socket subscription;
     * setSocketListener(false) also empties the chart adapter.
     */
    override fun onPause() {
        super.onPause()
        handicapLayout.findViewById<HandicapView>(R.id.k_line_handicaps)?.setResume(false)
        // 取消订阅
        setSocketListener(false)
    }

    /**
     * Restores the global selected market to the one active when this screen opened. buySpot and
     * sellSpot clear oldMarketId first, so a pair picked here stays selected after a trade
     * hand-off.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (oldMarketId.isNotEmpty())
            GlobalValue.selectMarketId = oldMarketId
        removeNetListener()
        klineInfo.onDestroy()
        if (findViewById<KChartView>(R.id.kLineChartView) != null) {
            delegate
        }
    }


    /**
     * A configuration change closes the screen instead of re-laying it out: the global market is
     * restored as in onDestroy and the caller receives REQUEST_ONCE_MORE as the result code.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (oldMarketId.isNotEmpty())
            GlobalValue.selectMarketId = oldMarketId
        setResult(ActivityRequestCodeConfig.REQUEST_ONCE_MORE, Intent())
        finish()
    }

    /**
     * The switch callback receives the new state, which is stored both in the field and in
     * Preferences before setPageMode(false) recolors the whole page; the switch's starting state
     * comes from the stored flag.
     */
    private fun initSwitch() {
        setSwitchColor()
        findViewById<MSwitch>(R.id.k_line_title_switch).setOnClickListener {
            // 切换白天黑夜模式
            setSwitchColor()
            isNight = it
            Preferences.isNight = isNight
            setPageMode(false)
        }
        findViewById<MSwitch>(R.id.k_line_title_switch).setSwitchIsSeleced(isNight)
    }

    /**
     * Hands the switch its two background drawables; called at setup and again on every toggle.
     */
    private fun setSwitchColor() {
        findViewById<MSwitch>(R.id.k_line_title_switch).getBackgroundResource(
                R.drawable.background_black_circular_no_skin,
                R.drawable.background_black_circular_grey_200)
    }

    /**
     *  创建页面，或者直接切换主题时调用
     **/
    private fun setPageMode(isInit: Boolean) {
        // When the chart view is missing nothing at all is recolored, popups and pager pages
        // included. Both branches call matching setters in the same order, so a new themed area
        // must be added to both.
        val kChartView = findViewById<KChartView>(R.id.kLineChartView)
        if (kChartView != null) {
            if (isNight) {
                setBackgroundColor(R.color.k_line_night_page_backgroundColor)
                // 状态栏黑夜模式状态设置
                setStatusBarLightMode(false)
                // k线图配色
                setKLineNightChartView(kChartView)
                // 弹窗配色
                setNightPopupViewMoreLayout(popupViewMoreLayout)
                setNightPopupViewTargetLayout(popupViewTargetLayout)
                // 盘口配色
                setNightHandicapLayout(handicapLayout, isInit)
                // 最新成交配色
                setNightDetailLayout(detailLayout)
                // 简介配色
                setNightBriefIntroductionLayout(briefIntroductionLayout)
                // 顶部配色
                setKLineTopNight()
            } else {
                setBackgroundColor(R.color.k_line_default_page_backgroundColor)
                setStatusBarLightMode(true)
                setKLineDefaultChartView(kChartView)
                setDefaultPopupViewMoreLayout(popupViewMoreLayout)
                setDefaultPopupViewTargetLayout(popupViewTargetLayout)
                setDefaultHandicapLayout(handicapLayout, isInit)
                setDefaultDetailLayout(detailLayout)
                setDefaultBriefIntroductionLayout(briefIntroductionLayout)
                setKLineTopDefault()
            }
            // Resets the More label to its unselected look and clears the More radio group, so a
            // period chosen from More loses its highlight after a theme switch.
            setMoreLayoutSelect(null)
            // The trades adapter keeps its own night flag for row styling, so it is updated along
            // with the page.
            volumeAdapter.isNight = isNight
        }
    }

    private fun getMColor(color: Int) = resources.getColor(color)
    private fun getMColorStateList(color: Int) = resources.getColorStateList(color)


    /**
     * @param isSubscribe true订阅，false取消订阅
     */
    private fun setSocketListener(isSubscribe: Boolean) {
        // Subscribe path: observers are attached before SocketUtil.subscribe, so they are in place
        // for the first pushes; SocketUtil.klineTime is set before the KLINE entry is sent;
        // klineInfo.switchInfo is raised, which initKlineData's repeat guard also reads; and an
        // HTTP order book snapshot is fed into entrustInfo at the end. The unsubscribe path
        // removes observers and subscriptions and empties the chart.
        if (isSubscribe) {
            // 订阅币种数据
            subscribeSidebarInfo()
            // 盘口设置
            handicapLayout.findViewById<HandicapView>(R.id.k_line_handicaps)?.apply {
                // The book starts from the first entries of notAskDataAsk and notBidDataAsk as
                // defaults until real data arrives.
                entrustInfo.notAskDataAsk[0].let { asks -> entrustInfo.notBidDataAsk[0].let { bids -> setDefaultData(asks, bids) } }
            }
            // Exceptions thrown while applying a push are swallowed, so a failed update leaves the
            // previous book on screen.
            entrustInfo.observe { askList, bidList ->
                try {
                    handicapLayout.findViewById<HandicapView>(R.id.k_line_handicaps)?.setHandicapData(bidList, askList)
                } catch (e: Exception) {
                }
            }
            // 最新成交详情
            volumeAdapter.setData(tradesInfo.tradesDefaultData)
            // The trades list is reset to the default rows first, then replaced by each push.
            tradesInfo.observe(this) {
                volumeAdapter.setData(it)
            }

            // Any candle delivery from the stream turns the loading flag off, which the
            // loadingUpdate observer turns into hiding the overlay.
            klineInfo.observe(mAdapter, this) {
                kLineViewModel.loadingUpdate.postValue(false)
            }

            kLineViewModel.loadingUpdate.postValue(true)
            // 设置K线时间
            SocketUtil.klineTime = klineTime
            val subscribeList = ArrayList<SocketUtil.Info>()

            // All four entries carry KLINE_TAG, the tag also passed to the final unSubscribe call
            // in the else branch.
            subscribeList.add(SocketUtil.Info(SocketUtil.ENTRUST, entrustInfo, SocketUtil.KLINE_TAG))
            subscribeList.add(SocketUtil.Info(SocketUtil.TRADES, tradesInfo, SocketUtil.KLINE_TAG))
            subscribeList.add(SocketUtil.Info(SocketUtil.KLINE, klineInfo, SocketUtil.KLINE_TAG))
            subscribeList.add(SocketUtil.Info(SocketUtil.MARKETS, SocketUtil.marketsInfo, SocketUtil.KLINE_TAG))

            klineInfo.switchInfo = true
            SocketUtil.subscribe(subscribeList)
            // 获取盘口数据后交给 entrustInfo
            kLineViewModel.getEntrust { data, det ->
                entrustInfo.add(data, det)
            }

        } else {
            SocketUtil.marketsInfo.unObserve()
            entrustInfo.unObserve()
            SocketUtil.unSubscribe(SocketUtil.ENTRUST)
            tradesInfo.unObserve()
            SocketUtil.unSubscribe(SocketUtil.TRADES)
            // 清除k线图数据
            mAdapter.apply {
                // Clearing the adapter's own list and handing it back to resetData leaves the
                // chart empty, so the next resume begins from a fresh first page.
                datas.clear()
                resetData(datas, true)
            }

            SocketUtil.klineTime = ""
            klineInfo.unObserve()
            SocketUtil.unSubscribe(SocketUtil.KLINE_TAG, SocketUtil.MARKETS, SocketUtil.ENTRUST, SocketUtil.TRADES, SocketUtil.KLINE)
        }
    }

    /** 订阅市场数据 */
    private fun subscribeSidebarInfo() {
        // The shared marketsInfo caches are cleared before observing and again afterwards, then
        // getHomeList reloads the list over HTTP. The first callback receives the whole market
        // list: it refreshes the sidebar dialog when it is showing and copies the list into
        // sidebarInfo. The second callback receives a list whose first bean drives the header.
        val marketsInfo = SocketUtil.marketsInfo
        marketsInfo.clearClqTrades()
        marketsInfo.clearMarketMap()
        marketsInfo.observe(this, {
            // Only a dialog that is currently showing gets the new list and has its no-network
            // layout hidden.
            sidebarDialog?.apply {
                val dialog = dialog
                if (dialog?.isShowing == true) {
                    setData(it)
                    // 关闭无网络布局
                    setNoNetLayoutIsShow()
                }
            }
            // 合约列表存进去
            sidebarInfo.clear()
            sidebarInfo.addAll(it)
        }, {
            // 当前币种数据变化时更新顶部
            val dataBean = it[0]
            // The header changes only for the globally selected market or for a placeholder bean
            // whose id is "--". close, rate and rateValue must be non-null, because each is read
            // with !!.
            if (dataBean.marketId != GlobalValue.selectMarketId && dataBean.marketId != "--") return@observe
            findViewById<TextView>(R.id.k_line_high).text = dataBean.high
            findViewById<TextView>(R.id.k_line_low).text = dataBean.low
            findViewById<TextView>(R.id.k_line_volume).text = dataBean.volume
            setKLineLatestPrice(dataBean.close!!, dataBean.colorShow)
            setRate(dataBean.rate!!, dataBean.rateValue!!.toDouble())
        })
        SocketUtil.marketsInfo.clearClqTrades()
        getHomeList()
    }

    /** 获取市场列表 */
    private fun getHomeList() {
        // setHttpData turns the response into market beans. The selected market is added on its
        // own as a one-item list before the full list is added; any exception, including an
        // unusable response, is swallowed and then nothing further is added.
        kLineViewModel.getHomeList {
            try {
                val marketsList = SocketUtil.marketsInfo.setHttpData(it)
                // 先取选择的货币对
                marketsList.firstOrNull { i -> i.marketId == GlobalValue.selectMarketId }?.let { m -> setSelectMarketIdInfo(m) }
                SocketUtil.marketsInfo.add(marketsList)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Wraps one bean in a list so it travels the same marketsInfo.add path as the full list.
     */
    private fun setSelectMarketIdInfo(data: TransformMarketBean) {
        val s = ArrayList<TransformMarketBean>()
        s.add(data)
        SocketUtil.marketsInfo.add(s)
    }

    private fun loadingShowOrDismis(show: Boolean) {
        // Being offline overrides the request: the toast is shown on every call while offline and
        // the overlay is hidden whatever show is.
        val isShow = if (!GlobalValue.isNetAvailable()) {
            ToastUtil.showMessage(R.string.tips_no_net)
            // 没网退出加载页面
            View.GONE
        } else {
            // 有网就看show
            if (show) View.VISIBLE else View.GONE
        }
        // Visibility is written only when it differs from the current value.
        if (isShow == findViewById<FrameLayout>(R.id.loadingViewLayout).visibility) return
        findViewById<FrameLayout>(R.id.loadingViewLayout).visibility = isShow
    }

    /**
     * Read by initKlineData as part of its repeat-request guard.
     */
    private fun loadingIsShowing(): Boolean {
        return findViewById<FrameLayout>(R.id.loadingViewLayout).visibility == View.VISIBLE
    }

    /** 重置为无数据状态
     * @param isInit true初始化，不重置简介
     *  */
    private fun initNoInfo(isInit: Boolean) {
        // With isInit false, which is how the sidebar market change calls it, the introduction
        // rows are also set to placeholders; on resume they keep their values.
        handicapLayout.findViewById<HandicapView>(R.id.k_line_handicaps)?.apply {
            entrustInfo.notAskDataAsk[0].let { asks -> entrustInfo.notBidDataAsk[0].let { bids -> setDefaultData(asks, bids) } }
        }
        if (!isInit) {
            briefIntroductionLayout.findViewById<TextView>(R.id.introduction_id).text = "--"
            briefIntroductionLayout.findViewById<TextView>(R.id.introduction_face_value).text = "0 BTC"
            briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_price).text = "0 USDT"
        }
        // 数据清空 -- 最新成交
        volumeAdapter.setData(tradesInfo.tradesDefaultData)
        // 数据清空 -- 最新价和涨跌幅
        setKLineLatestPrice("--", null)
        // A null amount selects setRate's placeholder branch, where the text argument is not read.
        setRate("--", null)
        // 数据清空 -- K线图左上数据
        findViewById<TextView>(R.id.k_line_high).text = "--"
        findViewById<TextView>(R.id.k_line_low).text = "--"
        findViewById<TextView>(R.id.k_line_volume).text = "--"
    }

    /** 最新价默认颜色 */
    private fun latestPriceSetTextColor() {
        // 设置单笔最新成交的价格颜色
        findViewById<TextView>(R.id.k_line_latest_price).setTextColor(getMColor(if (isNight) R.color.night_text_white_color else R.color.colorBlack))
    }

    /** k线图最新单笔成交者  price-为单笔价格，colorShow-表示ui颜色 */
    private fun setKLineLatestPrice(price: String?, colorShow: String?) {
        // Only a price of exactly "-" takes the reset branch; any other text is shown as given,
        // with colorShow choosing the look. A null price throws on !! and lands in the catch,
        // which resets color and arrow but leaves the old text.
        try {
            if (price!!.contentEquals("-")) {
                latestPriceSetTextColor()
                findViewById<TextView>(R.id.k_line_latest_price).text = "--"
                findViewById<ImageView>(R.id.k_line_latest_price_direction).visibility = View.GONE
            } else {
                // "red" gives the negative color and down arrow, "--" and "black" give the default
                // color with no arrow, null leaves color and arrow as they were, and any other
                // value gives green with the up arrow.
                when (colorShow) {
                    "--" -> {
                        findViewById<ImageView>(R.id.k_line_latest_price_direction).visibility = View.GONE
                        latestPriceSetTextColor()
                    }
                    "red" -> {
                        findViewById<ImageView>(R.id.k_line_latest_price_direction).visibility = View.VISIBLE
                        // 设置单笔最新成交的价格颜色
                        findViewById<TextView>(R.id.k_line_latest_price).setTextColor(getMColor(R.color.colorTextNegative))
                        // 设置单笔最新成交的价格方向
                        findViewById<ImageView>(R.id.k_line_latest_price_direction).setImageResource(R.drawable.ic_arrow_bottom)
                    }
                    "black" -> {
                        // 设置单笔最新成交的价格颜色
                        latestPriceSetTextColor()
                        // 设置单笔最新成交的价格方向
                        findViewById<ImageView>(R.id.k_line_latest_price_direction).visibility = View.GONE
                    }
                    // Reached from initNoInfo's ("--", null): color and arrow stay as they were
                    // and only the text below changes to "--".
                    null -> {
                    }
                    else -> {
                        findViewById<ImageView>(R.id.k_line_latest_price_direction).visibility = View.VISIBLE
                        // 设置单笔最新成交的价格颜色
                        findViewById<TextView>(R.id.k_line_latest_price).setTextColor(getMColor(R.color.text_color_green))
                        // 设置单笔最新成交的价格方向
                        findViewById<ImageView>(R.id.k_line_latest_price_direction).setImageResource(R.drawable.ic_arrow_top)
                    }
                }
                // 设置单笔最新成交的价格
                findViewById<TextView>(R.id.k_line_latest_price).text = price
            }
        } catch (e: Exception) {
            // 设置单笔最新成交的价格颜色
            latestPriceSetTextColor()
            // 设置单笔最新成交的价格方向
            findViewById<ImageView>(R.id.k_line_latest_price_direction).visibility = View.GONE
        }
    }

    /**
     * 设置涨跌幅
     * @param role1Text        涨跌幅
     * @param role2Number      涨跌额
     * */
    private fun setRate(role1Text: String?, role2Number: Double?) {
        // A null role2Number selects the placeholder look. Otherwise role1Text must parse as a
        // double, and its sign picks the style: "1.5" gives " +1.5% " on green, "0" gives " +0% "
        // on gray with the neutral color, and "-2.1" gives " -2.1% " on red with the negative
        // color.
        val color: Int
        val rageString: String
        if (role2Number == null) {
            // 无数据时的涨跌幅背景
            findViewById<TextView>(R.id.k_line_percentage).setBackgroundResource(R.mipmap.btn_background_gray)
            findViewById<TextView>(R.id.k_line_percentage).text = "--"
            findViewById<TextView>(R.id.k_line_range).text = "--"
            val nullValueColor = getKLinePercentageNullValueColor()
            findViewById<TextView>(R.id.k_line_range).textColor(nullValueColor)
        } else {
            if (role1Text!!.toDouble() > 0) {
                rageString = " +$role1Text% "
                // 设置涨跌幅背景
                findViewById<TextView>(R.id.k_line_percentage).setBackgroundResource(R.mipmap.btn_background_green)
                color = R.color.text_color_green
            } else if (role1Text.toDouble() == 0.toDouble()) {
                rageString = " +$role1Text% "
                // 设置涨跌幅背景
                findViewById<TextView>(R.id.k_line_percentage).setBackgroundResource(R.mipmap.btn_background_gray)
                color = getKLinePercentageNullValueColor();
            } else {
                rageString = " $role1Text% "
                // 设置涨跌幅背景
                findViewById<TextView>(R.id.k_line_percentage).setBackgroundResource(R.mipmap.btn_background_red)
                color = R.color.colorTextNegative
            }

            // 设置涨跌额
            val x = try {
                PriceDecimalsUtil.getFormatDecimals(marketId, role2Number.toString())
            } catch (e: Exception) {
                role2Number.toString()
            }
            // Only a positive amount gets a "+" prefix, e.g. 12.5 shows "+" followed by the
            // formatted value; zero and negative amounts are shown as formatted.
            findViewById<TextView>(R.id.k_line_range).text = if (role2Number > 0) "+$x" else x
            // 涨跌颜色
            findViewById<TextView>(R.id.k_line_range).textColor(color)
            // 设置涨跌幅

            findViewById<TextView>(R.id.k_line_percentage).text = rageString
        }
    }

    /** 无涨跌时的颜色 */
    private fun getKLinePercentageNullValueColor(): Int {
        // Neutral color used for no data and for zero change, following the current night flag.
        return if (isNight) R.color.night_text_white_color else R.color.text_color_hint1
    }

    /**
     * 切换k线时间
     * */
    fun switchKlineInfo(klineTime: String?) {

        // Needs both a market and a period, otherwise nothing changes. Old candles are dropped and
        // the KLINE stream is resubscribed with the new period; startTime is then zeroed so the
        // HTTP page request is not compared with the previous period's start.
        if (marketId.isNullOrEmpty() || klineTime == null) return
        // The kline observer attached in setSocketListener turns the loading flag off again on the
        // next delivery.
        kLineViewModel.loadingUpdate.postValue(true)
        // 取消旧的k线订阅
        SocketUtil.unSubscribe(SocketUtil.KLINE, SocketUtil.KLINE)
        mAdapter.apply {
            datas.clear()
            resetData(datas)
        }
        this.klineTime = klineTime
        SocketUtil.klineTime = klineTime
        val subscribeList = ArrayList<SocketUtil.Info>()
        // 订阅新时间的k线
        subscribeList.add(SocketUtil.Info(SocketUtil.KLINE, klineInfo, SocketUtil.KLINE_TAG))
        // 标识数据状态   在订阅取消订阅时会改变状态 用于判断返回数据是否要实时展示
        klineInfo.switchInfo = true
        SocketUtil.subscribe(subscribeList)
        startTime = 0
        // 直接调http获取
        initKlineData(true)
    }

    /** 初始化UI控件监听 */
    private fun initWidgetListener() {
        // The five period buttons are registered in layout order; index 2 is the 15-minute button,
        // highlighted to match the default klineTime.
        kLeanSwitchBtnList.add(findViewById(R.id.k_line_btn1min))
        kLeanSwitchBtnList.add(findViewById(R.id.k_line_btn5min))
        kLeanSwitchBtnList.add(findViewById(R.id.k_line_btn15min))
        kLeanSwitchBtnList.add(findViewById(R.id.k_line_btn30min))
        kLeanSwitchBtnList.add(findViewById(R.id.k_line_btn1h))
        selectBtn = kLeanSwitchBtnList[2].apply {
            isSelected = true
        }
        // 时间切换
        for (kb in kLeanSwitchBtnList) kb.onTap {
            // A tap clears the crosshair selection, moves the highlight, forgets any More choice
            // and resets its label, switches back to candle mode and resubscribes. The when maps
            // button ids to TimeBlock values, with the 15-minute button falling into else.
            findViewById<KChartView>(R.id.kLineChartView).hideSelectData()
            selectBtn?.isSelected = false
            selectBtn = kb
            kb.isSelected = true
            kLineSelectionBtn = null
            setMoreLayoutSelect(null)
            setShowKLineOrTimeLine(false)
            switchKlineInfo(when (kb.id) {
                R.id.k_line_btn1min -> TimeBlock.ONEMIN
                R.id.k_line_btn5min -> TimeBlock.FIVEMIN
                R.id.k_line_btn30min -> TimeBlock.THIRTYMIN
                R.id.k_line_btn1h -> TimeBlock.ONEHOUR
                else -> TimeBlock.FIFTEENMIN
            }.value)
        }
        // The More button toggles its popup. On opening, the period highlight and the remembered
        // More radio button are cleared and the label takes the theme's open-state color and
        // arrow; the popup's dismiss listener restores the highlight when nothing was picked.
        findViewById<LinearLayout>(R.id.k_line_btn_more).onTap {
            findViewById<KChartView>(R.id.kLineChartView).hideSelectData()
            popupWindowMore?.apply {
                if (isShowing) {
                    dismiss()
                } else {
                    selectBtn!!.isSelected = false
                    // 取消选中的k线图
                    kLineSelectionBtn?.isChecked = false
                    // 点击查看更多 -- 有个弹窗
                    showAsDropDown(findViewById(R.id.k_line_btn_layout))
                    if (isNight) {
                        findViewById<TextView>(R.id.k_line_more_name).setTextColor(getMColor(R.color.night_text_white_color))
                        findViewById<ImageView>(R.id.k_line_more_icon).setBackgroundResource(R.drawable.ic_dropdown)
                    } else {
                        findViewById<TextView>(R.id.k_line_more_name).setTextColor(getMColor(R.color.colorBlack))
                        findViewById<ImageView>(R.id.k_line_more_icon).setBackgroundResource(R.drawable.ic_dropdown_black)
                    }
                }
            }
        }
        // 返回
        findViewById<RelativeLayout>(R.id.k_line_title_back).onTap {
            finish()
        }
        // K线——技术指标
        findViewById<LinearLayout>(R.id.k_line_target_layout).onTap {
            findViewById<KChartView>(R.id.kLineChartView).hideSelectData()
            // The popup is built only if it is still missing; initTargetKLineWindow returns the
            // stored one otherwise.
            if (popupWindowTarget == null) {
                initTargetKLineWindow()
            }
            popupWindowTarget?.apply {
                if (isShowing)
                    dismiss()
                else {
                    showAsDropDown(findViewById(R.id.k_line_target_layout))
                }
            }

        }
        // 下单
        findViewById<Button>(R.id.k_line_btn_position).onTap {
            // Both callbacks given to checkLogin are buySpot, so whichever one checkLogin invokes,
            // the result is the same.
            checkLogin({ buySpot() }, { buySpot() })
        }
        findViewById<Button>(R.id.k_line_btn_negative).onTap {
            // Same pattern as the buy button, with sellSpot for both callbacks.
            checkLogin({ sellSpot() }, { sellSpot() })
        }
        // 切换币种
        findViewById<LinearLayout>(R.id.k_line_title_id_layout).onTap { selectMarketClick() }
    }

    /** 切换币种 */
    private fun selectMarketClick() {
        // A dialog is built only when none exists, and its close callback clears the field, so
        // each opening after a close builds and seeds a new one. Seeding uses sidebarInfo when its
        // first entry is a "PERP" market; otherwise sidebarInfo is refilled with one default bean
        // per mapPriceDecimals entry, e.g. five placeholders for five known markets. Any exception
        // here is swallowed and the dialog opens unseeded.
        if (sidebarDialog == null) {
            sidebarDialog = SidebarDialog()
            try {
                if (sidebarInfo.count() > 0 && sidebarInfo[0].marketId!!.contains("PERP")) {
                    sidebarDialog?.setData(sidebarInfo)
                } else {
                    sidebarInfo.clear()
                    for (i in 0 until PriceDecimalsUtil.mapPriceDecimals.size)
                        sidebarInfo.add(SocketUtil.marketsInfo.defaultClqBean)
                    sidebarDialog?.setData(sidebarInfo)
                }
            } catch (e: Exception) {
            }
        }
        // Listeners, the night flag and display are applied on every tap. getHomeList then reloads
        // the market list, and the markets observer passes it to the now showing dialog.
        sidebarDialog?.apply {
            setClickListener(
                    {
                        // 弹窗关闭后置空
                        this@MarketDetailActivity.sidebarDialog = null
                    },
                    { data, _ ->
                        // 选择永续合约后
                        if (data?.marketId?.contains("PERP") == true) {
                            // 重置全局默认值
                            GlobalValue.selectMarketId = ""
                            // Picking a perpetual pair clears the global selection, tears down the
                            // subscriptions and sets the new id, which setMarketId also writes
                            // back to GlobalValue. The title shows it without "PERP", e.g.
                            // "BTCUSDTPERP" becomes "BTCUSDT". Placeholders, chart data, decimals,
                            // the first candle page, the overlay, subscriptions and the
                            // introduction are then rebuilt in that order. Picks without "PERP"
                            // are ignored.
                            if (findViewById<KChartView>(R.id.kLineChartView) != null) {
                                // 关闭k线图相关socket
                                setSocketListener(false)
                                data.marketId?.let { id ->
                                    setMarketId(id)
                                    findViewById<TextView>(R.id.k_line_title_id).text = id.replace("PERP", "")
                                }
                                if (!marketId.isNullOrEmpty()) {
                                    // 初始化主要数据
                                    initNoInfo(false)
                                    // 删除现有数据
                                    mAdapter.apply {
                                        datas.clear()
                                        resetData(datas)
                                    }
                                    // The new pair's decimals feed the chart's value formatters on
                                    // their next call.
                                    marketId?.let { marketId -> priceDecimals = this@MarketDetailActivity.getPriceDecimals(marketId) }
                                    // 获取k线图接口
                                    initKlineData(true)
                                    // 数据loading
                                    loadingShowOrDismis(true)
                                    // boolean isSubscribe true:订阅
                                    setSocketListener(true)
                                    // 重置简介
                                    setIntroductionDecimals(data.marketId)
                                }
                            }
                        }
                    })
            isNight = this@MarketDetailActivity.isNight
            show(supportFragmentManager, GlobalValue.point.x)
            getHomeList()
        }

    }

    /** 设置简介信息 */
    private fun setIntroductionDecimals(marketId: String?) {
        // For "BTCUSDTPERP" the id row shows "BTCUSDT" plus the perpetual label, the face value
        // row the contract value with "BTC", and the minimum price row the tick with " USDT". An
        // id without "USDT" keeps the whole id in the first row, but subSequence(0, -1) then
        // throws. That throw, or a missing contract value, drops into the outer catch and leaves
        // the remaining rows as they were.
        try {
            if (marketId == null) return
            briefIntroductionLayout.findViewById<TextView>(R.id.introduction_id).text = "${
            try {
                if (marketId.contains("USDT")) marketId.subSequence(0, marketId.indexOf("USDT") + 4) else marketId
            } catch (e: Exception) {
                marketId
            }} ${getString(R.string.label_perpetual)}"
            val contractValue = PriceDecimalsUtil.contractValueMap[marketId]!!
            var formatValue = ""
            try {
                // Drops a zero fraction and writes an exponent out in plain digits: 1.0 gives "1",
                // 0.01 stays "0.01" and 1.0E-4 gives "0.0001". If parsing throws, the value is left
                // empty.
                formatValue = contractValue.toString().toBigDecimal().stripTrailingZeros().toPlainString()

            } catch (e: Exception) {
            }
            briefIntroductionLayout.findViewById<TextView>(R.id.introduction_face_value).text = "$formatValue ${marketId.subSequence(0, marketId.indexOf("USDT"))}"
            // A market with no tick entry shows just " USDT".
            val tickValue = PriceDecimalsUtil.mapPriceTick[marketId] ?: ""
            briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_price).text = "$tickValue USDT"
        } catch (e: Exception) {
        }
    }

    /**
     * 设置 《更多》文字和选择
     * @param moreText 选中的更多选项，null 为未选中
     * */
    fun setMoreLayoutSelect(moreText: String?) {
        // A non-null text shows that choice in blue with the blue arrow. Null restores the More
        // label in the theme's gray and clears the radio group. clearCheck fires the group's
        // listener with id -1; findViewById(-1) returns null there, so the let block is skipped
        // and no period switch happens.
        try {
            if (moreText != null) {
                findViewById<TextView>(R.id.k_line_more_name).let {
                    it.setTextColor(getMColor(R.color.colorBlue))
                    findViewById<ImageView>(R.id.k_line_more_icon).setBackgroundResource(R.drawable.ic_dropdown_blue)
                    it.text = moreText
                }
            } else {
                findViewById<TextView>(R.id.k_line_more_name).let {
                    if (isNight) {
                        it.setTextColor(getMColor(R.color.night_text_grey_color))
                        findViewById<ImageView>(R.id.k_line_more_icon).setBackgroundResource(R.drawable.ic_dropdown_grey)
                    } else {
                        it.setTextColor(getMColor(R.color.text_name_color))
                        findViewById<ImageView>(R.id.k_line_more_icon).setBackgroundResource(R.drawable.ic_dropdown)
                    }
                    // The check for the plain More label in the dismiss listener and in the top
                    // theme setters compares against this same string.
                    it.text = getString(R.string.label_more)
                }
                popupViewMoreLayout.findViewById<RadioGroup>(R.id.k_line_btn_more_layout).clearCheck()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 《技术指标》文字和选择
     * @param isSelect true：选择了技术指标
     */
    private fun setTargetLayoutSelect(isSelect: Boolean) {
        // Blue marks an open popup or an active indicator; otherwise the label takes the theme's
        // gray look.
        if (isSelect) {
            findViewById<TextView>(R.id.k_line_target_text).setTextColor(getMColor(R.color.colorBlue))
            findViewById<ImageView>(R.id.k_line_target_icon).setBackgroundResource(R.drawable.ic_setting_new_blue)
        } else {
            if (isNight) {
                findViewById<TextView>(R.id.k_line_target_text).setTextColor(getMColor(R.color.night_text_grey_color))
                findViewById<ImageView>(R.id.k_line_target_icon).setBackgroundResource(R.drawable.ic_setting_new_grey)
            } else {
                findViewById<TextView>(R.id.k_line_target_text).setTextColor(getMColor(R.color.text_name_color))
                findViewById<ImageView>(R.id.k_line_target_icon).setBackgroundResource(R.drawable.ic_setting_new)
            }
        }
    }

    // 副图指标按钮选择，再次点击已选中的则取消
    fun setTargetSelectBtnStateAndData(data: Button?, callback: () -> Unit) {
        // Three cases. With nothing selected, data is selected and callback runs. Tapping the
        // selected button clears it and sets the lower pane to IndexStatus.NONE without running
        // callback. Tapping another button moves the highlight and runs callback. E.g. with MACD
        // selected, tapping KDJ draws KDJ, and tapping KDJ again empties the pane. data must be
        // non-null in the first and third cases because of !!.
        if (targetSelectBtn == null) {
            targetSelectBtn = data
            targetSelectBtn!!.isSelected = true
            callback()
        } else if (targetSelectBtn == data) {
            targetSelectBtn!!.isSelected = false
            // 取消选择
            targetSelectBtn = null
            findViewById<KChartView>(R.id.kLineChartView)?.setIndexDraw(IndexStatus.NONE)
        } else {
            targetSelectBtn!!.isSelected = false
            targetSelectBtn = data
            targetSelectBtn!!.isSelected = true
            callback()
        }
    }

    // 主图指标按钮选择，再次点击已选中的则取消
    fun setTopTargetSelectBtnStateAndData(data: Button?, callback: () -> Unit) {
        // Same three cases for the main-chart overlay, where a repeat tap draws MainStatus.NONE.
        // Starting from MA, a BOLL tap switches the overlay to BOLL and a second BOLL tap removes
        // it.
        if (targetTopSelectBtn == null) {
            targetTopSelectBtn = data
            targetTopSelectBtn!!.isSelected = true
            callback()
        } else if (targetTopSelectBtn == data) {
            targetTopSelectBtn!!.isSelected = false
            // 取消选择
            targetTopSelectBtn = null
            findViewById<KChartView>(R.id.kLineChartView)?.changeMainDrawType(MainStatus.NONE)
        } else {
            targetTopSelectBtn!!.isSelected = false
            targetTopSelectBtn = data
            targetTopSelectBtn!!.isSelected = true
            callback()
        }
    }

    /**
     *  《指标》的点击出现的弹窗，只创建一次
     * */
    private fun initTargetKLineWindow(): PopupWindow {
        // Built at most once; later calls return the stored popup. Building it marks the indicator
        // label as selected and makes MA the active overlay through the same selection method that
        // taps use, so the chart starts with MA although initKlineView set MainStatus.NONE.
        if (popupWindowTarget == null) {
            PopupWindow(popupViewTargetLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                popupWindowTarget = it
                it.isOutsideTouchable = true
                it.isTouchable = true
                // 设置选中
                setTargetLayoutSelect(true)
                // A background drawable is set together with outside-touchable, so taps outside
                // the popup dismiss it.
                it.setBackgroundDrawable(ColorDrawable(0))
                // After closing, the label stays blue only while an overlay or a lower-pane
                // indicator is chosen.
                it.setOnDismissListener {
                    // 关闭后按是否选了指标恢复样式
                    setTargetLayoutSelect(targetTopSelectBtn != null || targetSelectBtn != null)
                }
                // 点击背景关闭
                popupViewTargetLayout.findViewById<View>(R.id.k_line_target_background_layout).onTap {
                    // it is the PopupWindow from also, so tapping the popup's background area
                    // closes it.
                    if (it.isShowing) it.dismiss()
                }
                // 主图指标
                targetTopBtns.clear()
                targetTopBtns.add(popupViewTargetLayout.findViewById(R.id.k_line_target_ma))
                targetTopBtns.add(popupViewTargetLayout.findViewById(R.id.k_line_target_boll))
                setTopTargetSelectBtnStateAndData(popupViewTargetLayout.findViewById(R.id.k_line_target_ma)) {
                    findViewById<KChartView>(R.id.kLineChartView)?.changeMainDrawType(MainStatus.MA)
                }
                targetTopBtns.forEach { tb ->
                    tb.onTap {
                        setTopTargetSelectBtnStateAndData(tb) {
                            findViewById<KChartView>(R.id.kLineChartView)?.let { chart ->
                                chart.hideSelectData()
                                // The chart's crosshair selection is hidden before the overlay
                                // changes; BOLL is matched by id and every other button means MA.
                                chart.changeMainDrawType(if (tb.id == R.id.k_line_target_boll) MainStatus.BOLL else MainStatus.MA)
                            }
                        }
                    }
                }

                // 副图指标
                targetBtns.clear()
                targetBtns.add(popupViewTargetLayout.findViewById(R.id.k_line_target_macd))
                targetBtns.add(popupViewTargetLayout.findViewById(R.id.k_line_target_kdj))
                targetBtns.add(popupViewTargetLayout.findViewById(R.id.k_line_target_rsi))
                targetBtns.add(popupViewTargetLayout.findViewById(R.id.k_line_target_wr))
                // Each lower-pane button maps its id to an IndexStatus, with MACD as the else
                // case, and draws through setTarget.
                targetBtns.forEach { tb ->
                    tb.onTap {
                        setTargetSelectBtnStateAndData(tb) {
                            findViewById<KChartView>(R.id.kLineChartView)?.let { chart ->
                                setTarget(chart, when (tb.id) {
                                    R.id.k_line_target_kdj -> IndexStatus.KDJ
                                    R.id.k_line_target_rsi -> IndexStatus.RSI
                                    R.id.k_line_target_wr -> IndexStatus.WR
                                    else -> IndexStatus.MACD
                                })
                            }
                        }
                    }
                }
            }
        }
        return popupWindowTarget!!
    }

    /** 切换副图指标 */
    fun setTarget(klineView: KChartView, position: IndexStatus) {
        // Hides the selected-candle readout before the lower pane changes.
        klineView.hideSelectData()
        klineView.setIndexDraw(position)
    }

    /**
     * 点击《更多》出现的popWindow
     * */
    private fun initMoreKLineWindow() = PopupWindow(popupViewMoreLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
        // Unlike the indicator popup, this one is rebuilt on every call; init calls it once.
        // check(-1) starts the radio group with no choice.
        popupWindowMore = it
        it.isOutsideTouchable = true
        it.isTouchable = true
        it.setBackgroundDrawable(ColorDrawable(0))
        popupViewMoreLayout.findViewById<RadioGroup>(R.id.k_line_btn_more_layout).check(-1)
        // 点击背景关闭
        popupViewMoreLayout.findViewById<View>(R.id.k_line_more_background_layout).onTap {
            if (it.isShowing) it.dismiss()
        }
        // On close, if the label still reads More, nothing was picked, so the period highlight
        // returns. If it names the time line, one minute or one day, the label is applied again in
        // blue; any other text is left as it is.
        it.setOnDismissListener {
            // 判断是否选择了更多
            val kLineMoreName = findViewById<TextView>(R.id.k_line_more_name).text.toString().trim()
            // 当此值还是《更多》
            if (kLineMoreName != getString(R.string.label_more)) {
                // 判断是否选择了【分时】【1分】，【日K】
                if (kLineMoreName == getString(R.string.label_time_line) ||
                        kLineMoreName == getString(R.string.labelKLineTypeOneMinute) ||
                        kLineMoreName == getString(R.string.labelKLineTypeOneDay)
                )
                    setMoreLayoutSelect(kLineMoreName)
            } else {
                // 没选更多则恢复时间按钮选中
                selectBtn!!.isSelected = true
                setMoreLayoutSelect(null)
            }
        }
        // 《更多》里的时间切换
        popupViewMoreLayout.findViewById<RadioGroup>(R.id.k_line_btn_more_layout)
                .setOnCheckedChangeListener { p0, p1 ->
                    val mkLine: RadioButton? = p0?.findViewById(p1)
                    // A pick sets the label, clears the period highlight, remembers the radio
                    // button, switches chart mode and resubscribes. The one-day choice loads
                    // ONEDAY, and every other choice, the time line included, loads ONEMIN. The
                    // popup then closes, which runs the dismiss listener above.
                    mkLine?.let { button ->
                        val moreText = button.text.toString().trim()
                        // 设置标题
                        setMoreLayoutSelect(moreText)
                        // 清空时间按钮选择状态
                        selectBtn!!.isSelected = false
                        kLineSelectionBtn = button
                        setShowKLineOrTimeLine(moreText == getString(R.string.label_time_line))
                        switchKlineInfo(if (moreText == getString(R.string.labelKLineTypeOneDay)) TimeBlock.ONEDAY.value else TimeBlock.ONEMIN.value)
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                }

    }

    /** 切换分时/K线 */
    fun setShowKLineOrTimeLine(isTimeLine: Boolean) {
        // Both modes hide any crosshair selection before the state change; the branches differ
        // only in the MaxMinCalcModel and KlineStatus passed.
        if (isTimeLine) {
            findViewById<KChartView>(R.id.kLineChartView).setMaxMinCalcModel(MaxMinCalcModel.CALC_CLOSE_WITH_LAST)
            findViewById<KChartView>(R.id.kLineChartView).hideSelectData()
            findViewById<KChartView>(R.id.kLineChartView).setKlineState(KlineStatus.TIME_LINE)
        } else {
            findViewById<KChartView>(R.id.kLineChartView).setMaxMinCalcModel(MaxMinCalcModel.CALC_NORMAL_WITH_LAST)
            findViewById<KChartView>(R.id.kLineChartView).hideSelectData()
            findViewById<KChartView>(R.id.kLineChartView).setKlineState(KlineStatus.K_LINE)
        }

    }

    /** 盘口、最新成交、简介的 Tab */
    private fun initTabs() {
        // The TabLayout is tied to the pager both by setupWithViewPager and by an explicit tab
        // listener. Page 2 is the introduction, the third view added in initViewPager. Selecting
        // it refreshes the introduction for the current marketId, which the sidebar may have
        // changed since the pager was built.
        initViewPager(tabTitles)
        findViewById<TabLayout>(R.id.marketTabs).setupWithViewPager(findViewById(R.id.viewPager))
        findViewById<TabLayout>(R.id.marketTabs).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(findViewById(R.id.viewPager)))
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
            override fun onPageSelected(p0: Int) {
                // 切到简介时刷新简介
                if (p0 == 2) {
                    try {
                        setIntroductionDecimals(marketId)
                    } catch (e: Exception) {
                    }
                }
            }
        })
    }

    /**
     * @param titles 【盘口】、【详情】、【简介】
     * */
    private fun initViewPager(titles: Array<String>) {

        // The three pages are fixed View instances inflated once through the lazy fields, so the
        // adapter adds and removes the same views each time, and recoloring them reaches pages
        // that are off screen. The page count comes from views, so titles needs at least three
        // entries.
        val views = ArrayList<View>().apply {
            add(handicapLayout)
            add(detailLayout)
            add(briefIntroductionLayout)
        }
        try {
            // Filled once here from the marketId set by initIntent; a null id returns at once
            // inside setIntroductionDecimals.
            setIntroductionDecimals(marketId)
        } catch (e: Exception) {
        }
        volumeAdapter.isNight = isNight
        detailLayout.findViewById<RecyclerView>(R.id.recycleVolume).apply {
            adapter = volumeAdapter
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = object : PagerAdapter() {
            override fun getPageTitle(position: Int) = titles[position]
            override fun instantiateItem(container: ViewGroup, position: Int) = views[position].apply { container.addView(this) }
            // instantiateItem returns the page view itself, so an identity check matches a view to
            // its key.
            override fun isViewFromObject(view: View, `object`: Any) = view === `object`
            override fun getCount(): Int = views.count()
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
    }

    /**
     * 获取K线数据
     * @param last true为初始加载，false为加载更多
     * */
    private fun initKlineData(last: Boolean) {
        // The page is asked for in the selected period, also before setSocketListener(true) sets it.
        SocketUtil.klineTime = klineTime
        // The next page starts from the oldest loaded candle's ts, or from now when the chart is
        // empty, as converted by getStartTime. When that start equals the last requested one and
        // either the overlay is showing or klineInfo.switchInfo is set, a loading toast appears
        // and no request is made. Otherwise startTime is recorded and getKlinInfo requests the
        // page, with last marking an initial load.
        val mStartTime = kLineViewModel.getStartTime(
                if (mAdapter.datas.isEmpty()) {
                    System.currentTimeMillis()
                } else {
                    mAdapter.datas[0].ts
                }
        )

        if (mStartTime == startTime &&
                (loadingIsShowing() || klineInfo.switchInfo)) {
            ToastUtil.showMessage(R.string.tips_loading)
            return
        }
        startTime = mStartTime

        kLineViewModel.getKlinInfo(startTime, last)
    }

    /** 币对的价格精度，默认 1 */
    private fun getPriceDecimals(marketId: String) =
            if (PriceDecimalsUtil.mapPriceDecimals[marketId] == null) 1
            else PriceDecimalsUtil.mapPriceDecimals[marketId]!!

    /**
     * Keeps the field and GlobalValue.selectMarketId the same; marketId must be non-null here.
     */
    private fun setMarketId(marketId: String) {
        this.marketId = marketId
        GlobalValue.selectMarketId = this.marketId!!
    }

    /** 从 Intent 拿到币种 */
    private fun initIntent() {
        // Without EXTRA_MARKET_ID nothing below runs and marketId stays null, so switchKlineInfo
        // ignores period taps until a pair is picked in the sidebar. The entry market is saved to
        // oldMarketId only while that is still empty.
        var marketIdName: CharSequence? = null
        intent?.apply {
            marketId = getStringExtra(EXTRA_MARKET_ID)
            marketIdName = marketId
        }
        if (marketIdName != null) {
            try {
                if (oldMarketId.isEmpty()) oldMarketId = GlobalValue.selectMarketId
                setMarketId(marketId!!)
                priceDecimals = getPriceDecimals(marketId!!)
                findViewById<TextView>(R.id.k_line_title_id).text = try {
                    // The title keeps the text before "PERP", e.g. "ETHUSDTPERP" becomes
                    // "ETHUSDT"; without "PERP", indexOf gives -1, subSequence throws and the full
                    // id is shown.
                    marketIdName!!.subSequence(0, marketIdName!!.indexOf("PERP"))
                } catch (e: Exception) {
                    marketIdName
                }
            } catch (e: Exception) {
                // Any other failure while applying the intent market closes the screen.
                finish()
            }
        }
    }

    /** K线数据和加载状态监听 */
    private fun netDataListener() {
        // Runs when klineDatasUpdate posts true and reads the page from kLineViewModel.klineDatas.
        // On an initial load the page is applied only if the chart is still empty, and then the
        // newest item goes through changeItem; an empty page makes that index -1, and the
        // exception is swallowed. For a later page the current candles are appended after it, and
        // the combined list replaces the adapter data, so older candles end up in front.
        kLineViewModel.klineDatasUpdate.observe(this, {
            if (!it) return@observe
            try {
                val kLineChartAdapter = mAdapter
                // 首次加载且已有数据则跳过
                if (kLineViewModel.isInitLoad && kLineChartAdapter.datas.isNotEmpty()) return@observe
                // 首次加载，并且没有数据
                if (kLineViewModel.isInitLoad && kLineChartAdapter.datas.isEmpty()) {
                    kLineChartAdapter.resetData(kLineViewModel.klineDatas, true)
                    kLineChartAdapter.changeItem(kLineChartAdapter.datas.size - 1, kLineChartAdapter.datas[kLineChartAdapter.datas.size - 1])
                }
                // 不是首次
                else if (!kLineViewModel.isInitLoad) {
                    // 老数据加载后放在新数据之前
                    kLineViewModel.klineDatas.addAll(kLineChartAdapter.datas)
                    // 数据加载
                    kLineChartAdapter.resetData(kLineViewModel.klineDatas, false)
                }
            } catch (e: Exception) {
            }
        })
        // The loading flag becomes overlay visibility, subject to the offline override in
        // loadingShowOrDismis.
        kLineViewModel.loadingUpdate.observe(this, {
            loadingShowOrDismis(it)
        })
    }

    /** K线图的加载动画 */
    private fun getKLineLoadingView() = ImageView(this).also {
        // 按 750 宽的设计稿换算 120 的尺寸
        val mLoadingSize = GlobalValue.point.x * 120 / 750
        // E.g. a 1080-pixel-wide screen gives 1080 * 120 / 750 = 172 pixels per side after integer
        // division.
        it.layoutParams = RelativeLayout.LayoutParams(mLoadingSize, mLoadingSize)
        Glide.with(this).load(R.drawable.loading_blue_light).into(it)
    }

    /** 初始化K线图 */
    private fun initKlineView() {
        // The page overlay image and the chart's own loading view play the same animated drawable
        // through Glide.
        findViewById<ImageView>(R.id.loadingView)?.let {
            Glide.with(it).load(R.drawable.loading_blue_light).into(it)
        }
        // 震动服务
        val mVibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Without a chart view the rest of the setup is skipped; the vibrator is fetched before
        // this check.
        val kChartView = findViewById<KChartView>(R.id.kLineChartView) ?: return
        // Scales design sizes to the screen; e.g. if point.x is 1080 and sizeInDp is 360 the ratio
        // is 3, giving a 570 by 150 logo, 45-pixel items, 30-pixel candles and a 90-pixel logo
        // margin.
        val scaleRatio = GlobalValue.point.x / GlobalValue.sizeInDp

        var bitmap = BitmapFactory.decodeResource(kChartView.context.resources, R.mipmap.k_logo)
        bitmap = scaleBitmap(bitmap, (190 * scaleRatio).toInt(), (50 * scaleRatio).toInt())

        kChartView.apply {
            setAdapter(mAdapter)
                    .setChartItemWidth(15f * scaleRatio)// 单个图表宽度
                    .setCandleWidth(10f * scaleRatio) // K线图单个宽度
                    .setAnimLoadData(false)
                    .setGridColumns(5)// 纵向格数量
                    .setLogoBitmap(bitmap)// logo
                    .setLogoMargin(30 * scaleRatio, 30 * scaleRatio)
                    .setGridRows(5)// 横向格数量
                    .changeMainDrawType(MainStatus.NONE)
                    .setMacdStrokeModel(HollowModel.NONE_HOLLOW)
                    .setMacdChartColor(getMColor(R.color.colorPositive), getMColor(R.color.colorNegative))
                    .setCandleSolid(HollowModel.NONE_HOLLOW)
                    .setPriceLabelInLineClickable(true)
                    // 设置涨跌颜色
                    .setIncreaseColor(getMColor(R.color.colorPositive))
                    .setDecreaseColor(getMColor(R.color.colorNegative))
                    .setOverScrollRange(GlobalValue.point.x.toFloat() / 5)
                    .setLoadingView(getKLineLoadingView())
                    .setOnSelectedChangedListener { _, _, _ ->
                        // 长按选择时震动
                        if (Build.VERSION.SDK_INT >= 26) {
                            // A 10 ms one-shot at amplitude 100 on API 26 and above; older devices
                            // get no vibration.
                            mVibrator.vibrate(VibrationEffect.createOneShot(10L, 100))
                        }
                    }
                    .setBetterX(true)
                    .setSlidListener(object : SlidListener {
                        // 左滑加载更多
                        override fun onSlidLeft() {
                            // A left slide less than 400 ms after the previous slide event is
                            // ignored, and loadMoreTime moves on every event. E.g. with events at
                            // 0, 300 and 800 ms, the one at 300 is skipped and the one at 800
                            // loads; a stream of events each under 400 ms apart never loads.
                            val loadTimer = System.currentTimeMillis()
                            if (loadTimer - loadMoreTime > 400L) initKlineData(false)
                            loadMoreTime = loadTimer
                        }

                        override fun onSlidRight() {}
                    })
                    .setValueFormatter(object : IValueFormatter {
                        override fun format(f: Float): String {
                            // priceDecimals is used as the precision: with 2 the pattern is
                            // "%.02f", so 3.14159 prints "3.14", and with the default 1 it prints
                            // "3.1". Locale.CHINA gives a dot as the decimal separator. The volume
                            // and index formatters below use the same pattern.
                            return String.format(Locale.CHINA, "%.0${priceDecimals}f", f)
                        }
                    })
                    .setVolFormatter(object : IValueFormatter {
                        override fun format(f: Float): String {
                            return String.format(Locale.CHINA, "%.0${priceDecimals}f", f)
                        }
                    })
                    .setIndexValueFormatter(object : IValueFormatter {
                        override fun format(f: Float): String {
                            return String.format(Locale.CHINA, "%.0${priceDecimals}f", f)
                        }
                    })
                    .setDateTimeFormatter(object : DateFormatter() {
                        override fun format(date: Date): String {
                            // klineInfo.timeFormat is read on every call, so a change to it
                            // applies to the next redraw.
                            return SimpleDateFormat(klineInfo.timeFormat).format(date)
                        }
                    })
            // Horizontal zoom is kept between 1x and 2.5x.
            kChartView.setYLabelState(YLabelModel.LABEL_WITH_GRID)
            kChartView.setScaleXMax(2.5f)
            kChartView.setScaleXMin(1f)
        }
    }

    /**
     * Returns null for null input or on any failure. On success the source bitmap is recycled
     * unless it is itself the result, so callers must use only the returned one.
     */
    protected fun scaleBitmap(origin: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        // E.g. a 380 by 100 logo scaled to 570 by 150 uses factors 1.5 and 1.5. When the source
        // already has the requested size, createBitmap can return the source itself, which is why
        // the recycle step checks for identity.
        if (origin == null) {
            return null
        }
        var r: Bitmap? = null
        try {
            val height = origin.height
            val width = origin.width
            val scaleWidth = newWidth.toFloat() / width
            val scaleHeight = newHeight.toFloat() / height
            val matrix = Matrix()
            matrix.postScale(scaleWidth, scaleHeight)
            r = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
            if (r !== origin && !origin.isRecycled) {
                origin.recycle()
            }
        } catch (e: Exception) {
        }
        return r
    }

    /**
     * Freezes the order book, then returns TAG_INSTRUMENT and the sell position to the caller with
     * RESULT_TRADE_PERPETUAL and closes. GlobalValue.orderNum is reset to "0" when the current
     * pair differs from the entry pair, and oldMarketId is cleared so onDestroy keeps the pair
     * chosen here.
     */
    fun sellSpot() {
        setDefaultDataHandicapview {
            if (oldMarketId != GlobalValue.selectMarketId) {
                GlobalValue.orderNum = "0"
            }
            oldMarketId = ""
            val intent = Intent()
            intent.putExtra("TAG_INSTRUMENT", marketId)
            intent.putExtra(TAG_TRADE_POSITION, TRADE_POSITION_SELL)
            setResult(ActivityResultCodeConfig.RESULT_TRADE_PERPETUAL, intent)
            finish()
        }
    }

    /**
     * Same hand-off as sellSpot, but with TRADE_POSITION_BUY.
     */
    fun buySpot() {
        setDefaultDataHandicapview {
            if (oldMarketId != GlobalValue.selectMarketId) {
                GlobalValue.orderNum = "0"
            }
            oldMarketId = ""
            val intent = Intent()
            intent.putExtra("TAG_INSTRUMENT", marketId)
            intent.putExtra(TAG_TRADE_POSITION, TRADE_POSITION_BUY)
            setResult(ActivityResultCodeConfig.RESULT_TRADE_PERPETUAL, intent)
            finish()
        }
    }

    /** 盘口停在默认数据后再执行 */
    private fun setDefaultDataHandicapview(foo: () -> Unit) {
        // The HandicapView receives the default first entries as pause data before action runs.
        handicapLayout.findViewById<HandicapView>(R.id.k_line_handicaps)?.apply {
            entrustInfo.notAskDataAsk[0].let { asks -> entrustInfo.notBidDataAsk[0].let { bids -> setPauseData(asks, bids) } }
        }
        foo()
    }

    /**
     * Registers the network broadcast receiver and an observer. A regained connection only turns
     * the loading flag on, and a lost connection does nothing here; removeNetListener, called from
     * onDestroy, removes the observer.
     */
    private fun netListener() {
        NetStateReceiver.registerNetworkStateReceiver(this)
        netListener = object : NetChangeObserver {
            override fun onNetConnected(type: GlobalValue.NetType?) {
                kLineViewModel.loadingUpdate.postValue(true)
            }

            override fun onNetDisConnect() {
            }

        }
        netListener?.let { NetStateReceiver.registerObserver(it) }
    }

    private fun removeNetListener() {
        NetStateReceiver.removeRegisterObserver(netListener)
    }

    /**
     * Name labels take the night gray and values the night white; the day version below sets the
     * same views with day colors.
     */
    private fun setNightBriefIntroductionLayout(briefIntroductionLayout: View) {
        val name = getMColor(R.color.night_text_grey_color)
        val number = getMColor(R.color.night_text_white_color)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_id_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_stop_time_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_type_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_face_value_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_price_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_num_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_max_num_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_service_charge_rate_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_id).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_stop_time).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_type).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_face_value).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_price).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_num).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_max_num).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_service_charge_rate).setTextColor(number)
        briefIntroductionLayout.findViewById<View>(R.id.introduction_line1).setBackgroundResource(R.color.night_line2_color)
        briefIntroductionLayout.findViewById<View>(R.id.introduction_line2).setBackgroundResource(R.color.night_line2_color)
    }

    private fun setDefaultBriefIntroductionLayout(briefIntroductionLayout: View) {
        val name = getMColor(R.color.text_label_color)
        val number = getMColor(R.color.colorBlack)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_id_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_stop_time_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_type_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_face_value_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_price_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_num_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_max_num_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_service_charge_rate_name).setTextColor(name)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_id).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_stop_time).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_type).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_face_value).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_price).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_min_num).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_max_num).setTextColor(number)
        briefIntroductionLayout.findViewById<TextView>(R.id.introduction_service_charge_rate).setTextColor(number)
        briefIntroductionLayout.findViewById<View>(R.id.introduction_line1).setBackgroundResource(R.color.background_color_button_grey)
        briefIntroductionLayout.findViewById<View>(R.id.introduction_line2).setBackgroundResource(R.color.background_color_button_grey)
    }

    /**
     * The header texts and the trades adapter rows share one gray in night mode.
     */
    private fun setNightDetailLayout(detailLayout: View) {
        val color = getMColor(R.color.night_text_grey_color)
        detailLayout.findViewById<TextView>(R.id.detail_header_time).setTextColor(color)
        detailLayout.findViewById<TextView>(R.id.detail_header_direction).setTextColor(color)
        detailLayout.findViewById<TextView>(R.id.detail_header_price).setTextColor(color)
        detailLayout.findViewById<TextView>(R.id.detail_header_volume).setTextColor(color)
        volumeAdapter.setTextColor(getMColor(R.color.night_text_grey_color))
    }

    private fun setDefaultDetailLayout(detailLayout: View) {
        val color = getMColor(R.color.text_color_dark)
        detailLayout.findViewById<TextView>(R.id.detail_header_time).setTextColor(color)
        detailLayout.findViewById<TextView>(R.id.detail_header_direction).setTextColor(color)
        detailLayout.findViewById<TextView>(R.id.detail_header_price).setTextColor(color)
        detailLayout.findViewById<TextView>(R.id.detail_header_volume).setTextColor(color)
        volumeAdapter.setTextColor(getMColor(R.color.text_color_dark))
    }

    /**
     * isChangeItNow is setPageMode's isInit flag, true during init and false on a theme switch,
     * and it is passed to the HandicapView along with seven night colors.
     */
    private fun setNightHandicapLayout(handicapLayout: View, isChangeItNow: Boolean) {
        val color = getMColor(R.color.night_text_grey_color)
        handicapLayout.findViewById<TextView>(R.id.k_line_handicaps_buy_num).setTextColor(color)
        handicapLayout.findViewById<TextView>(R.id.k_line_handicaps_price).setTextColor(color)
        handicapLayout.findViewById<TextView>(R.id.k_line_handicaps_sell_num).setTextColor(color)
        handicapLayout.findViewById<HandicapView>(R.id.k_line_handicaps)?.setKlineColor(isChangeItNow, getMColor(R.color.k_line_night_backgroundColor), getMColor(R.color.night_text_grey_color), getMColor(R.color.k_line_night_backgroundColor), getMColor(R.color.background_color_pankou_buy_night), getMColor(R.color.background_color_pankou_sell_night), getMColor(R.color.k_line_night_buyTextPriceColor), getMColor(R.color.k_line_night_sellTextPriceColor))
    }

    private fun setDefaultHandicapLayout(handicapLayout: View, isChangeItNow: Boolean) {
        val color = getMColor(R.color.text_name_color)
        handicapLayout.findViewById<TextView>(R.id.k_line_handicaps_buy_num).setTextColor(color)
        handicapLayout.findViewById<TextView>(R.id.k_line_handicaps_price).setTextColor(color)
        handicapLayout.findViewById<TextView>(R.id.k_line_handicaps_sell_num).setTextColor(color)
        handicapLayout.findViewById<HandicapView>(R.id.k_line_handicaps)?.setKlineColor(isChangeItNow, getMColor(R.color.colorWhite), getMColor(R.color.text_name_color), getMColor(R.color.colorWhite), getMColor(R.color.background_color_pankou_buy), getMColor(R.color.background_color_pankou_sell), getMColor(R.color.depth_buy_line_color), getMColor(R.color.depth_sell_fill_color))
    }

    /**
     * Recolors the popup containers, both section titles and all six indicator buttons; the day
     * version below sets the same views.
     */
    private fun setNightPopupViewTargetLayout(popupViewTargetLayout: View) {
        popupViewTargetLayout.findViewById<LinearLayout>(R.id.k_line_target_layout).setBackgroundResource(R.color.k_line_night_backgroundColor)
        popupViewTargetLayout.findViewById<LinearLayout>(R.id.k_line_target_top_btn_layout).setBackgroundResource(R.color.k_line_night_backgroundColor)
        popupViewTargetLayout.findViewById<LinearLayout>(R.id.k_line_target_bottom_btn_layout).setBackgroundResource(R.color.k_line_night_backgroundColor)
        popupViewTargetLayout.findViewById<TextView>(R.id.k_line_target_top_btn_layout_name).setTextColor(getMColor(R.color.night_text_white_color))
        popupViewTargetLayout.findViewById<TextView>(R.id.k_line_target_bottom_btn_layout_name).setTextColor(getMColor(R.color.night_text_white_color))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_ma).setBackgroundResource(R.drawable.k_line_rb_night_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_boll).setBackgroundResource(R.drawable.k_line_rb_night_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_macd).setBackgroundResource(R.drawable.k_line_rb_night_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_kdj).setBackgroundResource(R.drawable.k_line_rb_night_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_rsi).setBackgroundResource(R.drawable.k_line_rb_night_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_wr).setBackgroundResource(R.drawable.k_line_rb_night_background)

        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_ma).setTextColor(getMColorStateList(R.color.text_color_grey_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_boll).setTextColor(getMColorStateList(R.color.text_color_grey_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_macd).setTextColor(getMColorStateList(R.color.text_color_grey_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_kdj).setTextColor(getMColorStateList(R.color.text_color_grey_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_rsi).setTextColor(getMColorStateList(R.color.text_color_grey_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_wr).setTextColor(getMColorStateList(R.color.text_color_grey_blue))
    }

    private fun setDefaultPopupViewTargetLayout(popupViewTargetLayout: View) {
        popupViewTargetLayout.findViewById<LinearLayout>(R.id.k_line_target_layout).setBackgroundResource(R.drawable.background_fillet_bottom_white)
        popupViewTargetLayout.findViewById<LinearLayout>(R.id.k_line_target_top_btn_layout).setBackgroundResource(R.color.colorWhite)
        popupViewTargetLayout.findViewById<LinearLayout>(R.id.k_line_target_bottom_btn_layout).setBackgroundResource(R.color.colorWhite)
        popupViewTargetLayout.findViewById<TextView>(R.id.k_line_target_top_btn_layout_name).setTextColor(getMColor(R.color.colorBlack))
        popupViewTargetLayout.findViewById<TextView>(R.id.k_line_target_bottom_btn_layout_name).setTextColor(getMColor(R.color.colorBlack))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_ma).setBackgroundResource(R.drawable.k_line_rb_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_boll).setBackgroundResource(R.drawable.k_line_rb_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_macd).setBackgroundResource(R.drawable.k_line_rb_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_kdj).setBackgroundResource(R.drawable.k_line_rb_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_rsi).setBackgroundResource(R.drawable.k_line_rb_background)
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_wr).setBackgroundResource(R.drawable.k_line_rb_background)

        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_ma).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_boll).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_macd).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_kdj).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_rsi).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        popupViewTargetLayout.findViewById<Button>(R.id.k_line_target_wr).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
    }

    /**
     * In the More popup only k_line_btn1 and k_line_btn3 are restyled besides the two containers.
     */
    private fun setNightPopupViewMoreLayout(popupViewMoreLayout: View) {
        popupViewMoreLayout.findViewById<LinearLayout>(R.id.k_line_more_layout).setBackgroundResource(R.color.k_line_night_backgroundColor)
        popupViewMoreLayout.findViewById<RadioGroup>(R.id.k_line_btn_more_layout).setBackgroundResource(R.color.k_line_night_backgroundColor)

        popupViewMoreLayout.findViewById<RadioButton>(R.id.k_line_btn1).setBackgroundResource(R.drawable.k_line_rb_night_background)
        popupViewMoreLayout.findViewById<RadioButton>(R.id.k_line_btn3).setBackgroundResource(R.drawable.k_line_rb_night_background)
        popupViewMoreLayout.findViewById<RadioButton>(R.id.k_line_btn1).setTextColor(getMColorStateList(R.color.text_color_grey_blue))
        popupViewMoreLayout.findViewById<RadioButton>(R.id.k_line_btn3).setTextColor(getMColorStateList(R.color.text_color_grey_blue))
    }

    private fun setDefaultPopupViewMoreLayout(popupViewMoreLayout: View) {
        popupViewMoreLayout.findViewById<LinearLayout>(R.id.k_line_more_layout).setBackgroundResource(R.color.colorWhite)
        popupViewMoreLayout.findViewById<RadioGroup>(R.id.k_line_btn_more_layout).setBackgroundResource(R.drawable.background_fillet_bottom_white)

        popupViewMoreLayout.findViewById<RadioButton>(R.id.k_line_btn1).setBackgroundResource(R.drawable.k_line_rb_background)
        popupViewMoreLayout.findViewById<RadioButton>(R.id.k_line_btn3).setBackgroundResource(R.drawable.k_line_rb_background)
        popupViewMoreLayout.findViewById<RadioButton>(R.id.k_line_btn1).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        popupViewMoreLayout.findViewById<RadioButton>(R.id.k_line_btn3).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
    }

    /** 顶部黑夜模式 */
    private fun setKLineTopNight() {
        // The back and market arrow icons switch to their light variants.
        findViewById<ImageView>(R.id.k_line_title_back_icon).setBackgroundResource(R.drawable.ic_arrow_back_gray_white)
        findViewById<ImageView>(R.id.k_line_title_icon).setBackgroundResource(R.drawable.ic_arrow_down_gray_white)
        // 顶部的竖线
        findViewById<View>(R.id.k_line_title_erect_line).setBackgroundResource(R.color.night_line_color)
        // 币对名称
        findViewById<TextView>(R.id.k_line_title_id).setTextColor(getMColor(R.color.night_text_white_color))

        findViewById<TextView>(R.id.k_line_high_name).setTextColor(getMColor(R.color.night_text_grey_color))
        findViewById<TextView>(R.id.k_line_low_name).setTextColor(getMColor(R.color.night_text_grey_color))
        findViewById<TextView>(R.id.k_line_volume_name).setTextColor(getMColor(R.color.night_text_grey_color))
        findViewById<TextView>(R.id.k_line_high).setTextColor(getMColor(R.color.night_text_white_color))
        findViewById<TextView>(R.id.k_line_low).setTextColor(getMColor(R.color.night_text_white_color))
        // 最新价为默认黑色时才换成白色，涨跌颜色不变
        val color = getMColor(R.color.colorBlack)
        val kLineLatestPrice = findViewById<TextView>(R.id.k_line_latest_price)
        if (kLineLatestPrice.currentTextColor == color) kLineLatestPrice.setTextColor(getMColor(R.color.night_text_white_color))
        findViewById<TextView>(R.id.k_line_volume).setTextColor(getMColor(R.color.night_text_white_color))

        // 时间按钮
        findViewById<Button>(R.id.k_line_btn1min).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        findViewById<Button>(R.id.k_line_btn5min).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        findViewById<Button>(R.id.k_line_btn15min).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        findViewById<Button>(R.id.k_line_btn30min).setTextColor(getMColorStateList(R.color.text_color_dark_blue))
        findViewById<Button>(R.id.k_line_btn1h).setTextColor(getMColorStateList(R.color.text_color_dark_blue))


        val kLineMoreName = findViewById<TextView>(R.id.k_line_more_name) // 更多
        // The More label stays blue while a More choice is active and otherwise takes the night
        // gray.
        if (kLineMoreName.text == getString(R.string.label_more)) {
            findViewById<TextView>(R.id.k_line_more_name).setTextColor(getMColor(R.color.night_text_grey_color))
            findViewById<ImageView>(R.id.k_line_more_icon).setBackgroundResource(R.drawable.ic_dropdown_grey)
        } else {
            findViewById<TextView>(R.id.k_line_more_name).setTextColor(getMColor(R.color.colorBlue))
            findViewById<ImageView>(R.id.k_line_more_icon).setBackgroundResource(R.drawable.ic_dropdown_blue)
        }

        //技术指标名称、控件的颜色
        setTargetLayoutSelect(targetTopSelectBtn != null || targetSelectBtn != null)
        // The bottom bar, the tab divider and the tab texts take night colors.
        findViewById<LinearLayout>(R.id.bottom_layout).setBackgroundResource(R.color.k_line_night_backgroundColor)
        findViewById<View>(R.id.tabs_line).setBackgroundResource(R.color.night_line1_color)
        findViewById<TabLayout>(R.id.marketTabs).setTabTextColors(getMColorStateList(R.color.text_color_dark_blue))
    }


    /** 顶部白天模式 */
    private fun setKLineTopDefault() {
        // Day counterpart of setKLineTopNight, setting the same views in the same order.
        findViewById<ImageView>(R.id.k_line_title_back_icon).setBackgroundResource(R.drawable.ic_arrow_back_black_new)
        findViewById<ImageView>(R.id.k_line_title_icon).setBackgroundResource(R.drawable.ic_arrow_down)
        findViewById<View>(R.id.k_line_title_erect_line).setBackgroundResource(R.color.text_color_hint1)
        findViewById<TextView>(R.id.k_line_title_id).setTextColor(getMColor(R.color.colorBlack))

        findViewById<TextView>(R.id.k_line_high_name).setTextColor(getMColor(R.color.text_name_color))
        findViewById<TextView>(R.id.k_line_low_name).setTextColor(getMColor(R.color.text_name_color))
        findViewById<TextView>(R.id.k_line_volume_name).setTextColor(getMColor(R.color.text_name_color))

        findViewById<TextView>(R.id.k_line_high).setTextColor(getMColor(R.color.colorBlack))
        findViewById<TextView>(R.id.k_line_low).setTextColor(getMColor(R.color.colorBlack))
        // 最新价为默认白色时才换成黑色，涨跌颜色不变
        val textColor = getMColor(R.color.night_text_white_color)
        val kLineLatestPrice = findViewById<TextView>(R.id.k_line_latest_price)
        if (kLineLatestPrice.currentTextColor == textColor) kLineLatestPrice.setTextColor(getMColor(R.color.colorBlack))
        findViewById<TextView>(R.id.k_line_volume).setTextColor(getMColor(R.color.colorBlack))

        findViewById<Button>(R.id.k_line_btn1min).setTextColor(getMColorStateList(R.color.color_radio_blue_k_line))
        findViewById<Button>(R.id.k_line_btn5min).setTextColor(getMColorStateList(R.color.color_radio_blue_k_line))
        findViewById<Button>(R.id.k_line_btn15min).setTextColor(getMColorStateList(R.color.color_radio_blue_k_line))
        findViewById<Button>(R.id.k_line_btn30min).setTextColor(getMColorStateList(R.color.color_radio_blue_k_line))
        findViewById<Button>(R.id.k_line_btn1h).setTextColor(getMColorStateList(R.color.color_radio_blue_k_line))

        val kLineMoreName = findViewById<TextView>(R.id.k_line_more_name) // 更多
        if (kLineMoreName.text == getString(R.string.label_more)) {
            findViewById<TextView>(R.id.k_line_more_name).setTextColor(getMColor(R.color.text_name_color))
            findViewById<ImageView>(R.id.k_line_more_icon).setBackgroundResource(R.drawable.ic_dropdown)
        } else {
            findViewById<TextView>(R.id.k_line_more_name).setTextColor(getMColor(R.color.colorBlue))
            findViewById<ImageView>(R.id.k_line_more_icon).setBackgroundResource(R.drawable.ic_dropdown_blue)
        }
        //技术指标名称、控件的颜色
        setTargetLayoutSelect(targetTopSelectBtn != null || targetSelectBtn != null)

        findViewById<LinearLayout>(R.id.bottom_layout).setBackgroundResource(R.color.colorWhite)
        findViewById<View>(R.id.tabs_line).setBackgroundResource(R.color.text_graybg_color)
        findViewById<TabLayout>(R.id.marketTabs).setTabTextColors(getMColorStateList(R.color.color_radio_blue_k_line))
    }


    // K线图黑夜配色
    private fun setKLineNightChartView(kLineChartView: KChartView) {
        // Applies night colors to the chart background and fills, price labels, crosshair,
        // selection boxes, time-line end point and axis texts; setKLineDefaultChartView sets the
        // same properties.
        kLineChartView.apply {
            setBackgroundResource(R.color.k_line_night_backgroundColor)
            setBackGroundFillBottomColor(getMColor(R.color.k_line_night_backgroundColor))
            setBackGroundFillTopColor(getMColor(R.color.k_line_night_backgroundColor))
            setPriceLabelInLineBoxBorderColor(getMColor(R.color.k_line_night_priceLabelInLineBoxBorderColor))
            setPriceLabelRightBackgroundColor(getMColor(R.color.k_line_night_priceLabelRightBackgroundColor))
            setPriceLabelRightTextColor(getMColor(R.color.k_line_night_priceLabelRightTextColor))
            setSelectedCrossBigColor(getMColor(R.color.k_line_night_selectedCrossBigColor))
            setSelectInfoBoxColors(getMColor(R.color.k_line_night_selectedInfoBoxTextColor), getMColor(R.color.k_line_night_selectedInfoBoxBorderColor), getMColor(R.color.k_line_night_selectedInfoBoxBackgroundColor))
            // Full alpha, 255, for the right price label background in both themes.
            setPriceLabelRightBackgroundAlpha(255)
            setSelectedXLabelTextColor(getMColor(R.color.k_line_night_selectedXLabelTextColor))
            setSelectedXLabelBackgroundColor(getMColor(R.color.k_line_night_selectedXLabelBackgroundColor))
            setSelectedXLabelBorderColor(getMColor(R.color.k_line_night_selectedXLabelBackgroundColor))
            setSelectedPriceBoxBackgroundColor(getMColor(R.color.k_line_night_selectedPriceBoxBackgroundColor))
            setPriceLabelInLineTextColor(getMColor(R.color.k_line_night_priceLabelInLineTextColor))
            setPriceLabelInLineBoxBackgroundColor(getMColor(R.color.k_line_night_priceLabelInLineBoxBackgroundColor))
            setTimeLineEndColor(getMColor(R.color.k_line_night_timeLineEndPointColor))
            setCommonTextColor(getMColor(R.color.k_line_night_commonTextColor))
            setXlabelTextColor(getMColor(R.color.k_line_night_labelTextColor))
            setYLabelTextColor(getMColor(R.color.k_line_night_labelTextColor))
        }
    }

    // K线图默认配色
    private fun setKLineDefaultChartView(kLineChartView: KChartView) {
        kLineChartView.apply {
            setBackgroundResource(R.color.k_line_default_backgroundColor)
            setBackGroundFillBottomColor(getMColor(R.color.k_line_default_backgroundColor))
            setBackGroundFillTopColor(getMColor(R.color.k_line_default_backgroundColor))
            setPriceLabelInLineBoxBorderColor(getMColor(R.color.k_line_default_priceLabelInLineBoxBorderColor))
            setPriceLabelRightBackgroundColor(getMColor(R.color.k_line_default_priceLabelRightBackgroundColor))
            setPriceLabelRightTextColor(getMColor(R.color.k_line_default_priceLabelRightTextColor))
            setSelectedCrossBigColor(getMColor(R.color.k_line_default_selectedCrossBigColor))
            setSelectInfoBoxColors(getMColor(R.color.k_line_default_selectedInfoBoxTextColor), getMColor(R.color.k_line_default_selectedInfoBoxBorderColor), getMColor(R.color.colorWhite))
            setPriceLabelRightBackgroundAlpha(255)
            setSelectedXLabelTextColor(getMColor(R.color.k_line_default_selectedXLabelTextColor))
            setSelectedXLabelBackgroundColor(getMColor(R.color.k_line_default_selectedXLabelBackgroundColor))
            setSelectedXLabelBorderColor(getMColor(R.color.k_line_default_selectedXLabelBackgroundColor))
            setSelectedPriceBoxBackgroundColor(getMColor(R.color.k_line_default_selectedPriceBoxBackgroundColor))
            setPriceLabelInLineTextColor(getMColor(R.color.k_line_default_priceLabelInLineTextColor))
            setPriceLabelInLineBoxBackgroundColor(getMColor(R.color.k_line_default_priceLabelInLineBoxBackgroundColor))
            setTimeLineEndColor(getMColor(R.color.k_line_night_timeLineEndPointColor))

            setCommonTextColor(getMColor(R.color.k_line_default_commonTextColor))
            setXlabelTextColor(getMColor(R.color.k_line_default_labelTextColor))
            setYLabelTextColor(getMColor(R.color.k_line_default_labelTextColor))
        }
    }


}
