/*
 * Runs the perpetual-contract order screen: an order form (price, amount, seek bar, stop-profit
 * and stop-loss fields), an order book view, a market header with a funding countdown, and a
 * ViewPager of position, current-order and stop-order child fragments. onActivityCreated wires the
 * LiveData observers of two view models, sets default leverage and builds the pager; onResume
 * posts INIT_RESUME so mOnResume runs 300 ms later to attach listeners, socket subscriptions and
 * network callbacks, and onPause removes them again. Socket feeds and view-model results both end
 * in updates to these views or to the children, which are reached by index through checkFragments.
 * An order goes from the order button through orderBtnClick's checks, an optional confirmation
 * dialog and placeAnOrderCallBack to NewPerpetualTradeViewModel. Shared state sits in GlobalValue
 * (selected market, login, side, saved amount) and in the two view models, which the dialogs and
 * child callbacks also update.
 */
package com.zenbeto.ngdes.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.ExamplePagerAdapter
import com.zenbeto.ngdes.apis.network.netState.NetChangeObserver
import com.zenbeto.ngdes.apis.network.netState.NetStateReceiver
import com.zenbeto.ngdes.base.BaseActivity
import com.zenbeto.ngdes.bean.SposllBean
import com.zenbeto.ngdes.bean.TransformCurrentOrderBean
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.dialogs.ClosePositionDialog
import com.zenbeto.ngdes.dialogs.PlaceAnOrderDialog
import com.zenbeto.ngdes.dialogs.SecondaryConfirmationDialog
import com.zenbeto.ngdes.dialogs.SetingLeverDialog
import com.zenbeto.ngdes.dialogs.SidebarDialog
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.dialogs.StopProfitOrLossDialogNew
import com.zenbeto.ngdes.dialogs.StopProfitOrStopLossListDialog
import com.zenbeto.ngdes.dialogs.StopProfitStopLossTipsDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.NewPerpetualTradeViewModel
import com.zenbeto.ngdes.model.PerpetualTradeViewModel
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.socket.socket.listener.AssetInfo
import com.zenbeto.ngdes.socket.socket.listener.CurrentOrderInfo
import com.zenbeto.ngdes.socket.socket.listener.EntrustInfo
import com.zenbeto.ngdes.socket.socket.listener.FundingRateInfo
import com.zenbeto.ngdes.socket.socket.listener.PositionInfo
import com.zenbeto.ngdes.socket.socket.listener.StopOrderInfo
import com.zenbeto.ngdes.trade.TRADE_POSITION_BUY
import com.zenbeto.ngdes.trade.TRADE_POSITION_SELL
import com.zenbeto.ngdes.ui.activity.CalculatorActivity
import com.zenbeto.ngdes.ui.activity.LoginActivity
import com.zenbeto.ngdes.ui.activity.MarketDetailActivity
import com.zenbeto.ngdes.ui.activity.NetworkSwitchActivity
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.PriceTextWatcheTool
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.views.MTabLayout
import com.zenbeto.ngdes.views.NetTipsView
import com.zenbeto.ngdes.views.PerpetualTradeScrollView
import com.zenbeto.ngdes.views.TextViewTypeface
import com.zenbeto.ngdes.views.handicapView.HandicapView
import com.zenbeto.ngdes.views.seekBar.MSeekBar
import com.ourbit.market.v3.proto.MarketProto
import java.math.BigDecimal
import java.math.RoundingMode
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import timber.log.Timber

class PerpetualTradeFragment : Fragment() {
    /**
     * Message code for the deferred mOnResume call that onResume posts through mHandler.
     */
    private val INIT_RESUME = 1

    /**
     * Message code for one funding countdown tick; the message obj carries the remaining
     * milliseconds as a String.
     */
    private val FUNDING_RATE_UPDATE = 2

    /**
     * Close-position dialog while it is open; market updates push new close prices into it through
     * updataCpDialogData, and newDialogProgressUpdate toggles its progress.
     */
    var cpDialog: ClosePositionDialog? = null
    /**
     * Wall-clock time of the previous countdown tick, or 0 when the countdown restarts;
     * fundingRateDateFormat uses it to measure how much time really passed between ticks.
     */
    private var fundingRateOldIntervalTime: Long = 0
    /**
     * Set by the seek bar touch listener just before it writes the amount field, so the amount
     * watcher skips pushing a progress back to the seek bar for that one change; the watcher
     * clears it again.
     */
    private var isTouchSeekBarChange = false
    /**
     * Scroll offset that showSoftInput restores. Tapping an input field sets it, and the layout
     * listener in initViewPager computes it once while it is still 0.
     */
    private var mUpScrollY = 0
    private var netListener: NetChangeObserver? = null
    /**
     * Last seek bar percentage known here; the amount watcher only calls setProgress when its
     * computed percentage differs from this value.
     */
    private var newProgress = 0
    /**
     * 0 before the first resume, 1 after mOnResume, 2 after onPause; onNetConnected only acts
     * while it is 1.
     */
    private var pageState = 0
    /**
     * Confirmation dialog while it is open; placeAnOrderCallBack checks it for null to decide
     * whether progress shows on the dialog or on the host activity.
     */
    var placeAnOrderDialog: PlaceAnOrderDialog? = null
    internal var scDialog: SecondaryConfirmationDialog? = null
    /**
     * Leverage dialog while it is open; leverageDismisDialogUpdate dismisses it and its own
     * dismiss callback clears this reference.
     */
    private var setingLeverDialog: SetingLeverDialog? = null
    /**
     * Market picker. selectMarketClick only builds a new one while this is null, and the picker's
     * dismiss callback sets it back to null.
     */
    private var sidebarDialog: SidebarDialog? = null
    private var singleChoiceDialog: SingleChoiceDialog? = null
    /**
     * Entry dialog for a single stop-profit or stop-loss order, opened by stopPriceBtn or
     * stopLossBtn; market and position updates refresh its price and liquidation price while it
     * shows.
     */
    private var spolDialog: StopProfitOrLossDialogNew? = null
    /**
     * List dialog of a position's existing stop orders, opened by itemStopProfitSeting or
     * itemStopLossSeting and dismissed on stopOrderRevokedUpdate.
     */
    private var sposllDialog: StopProfitOrStopLossListDialog? = null
    /**
     * Top offset handed to the scroll view: the top layout's height, minus the guest-mode line's
     * height, plus 35/750 of the screen width.
     */
    private var tobLayoutHeight = 0
    /**
     * Full funding period in milliseconds (the response's seconds times 1000); when the funding
     * request fails it restarts the countdown, and 0 means no period is known.
     */
    private var totalCircleSeconds: Long = 0

    //设置默认显示内容
    private val DEFAULT_BTC_AND_USDT = "≈0"
    /**
     * Text the price field holds for market orders; the price watcher treats it like an empty
     * field. Lazy because getString needs the fragment attached.
     */
    private val DEFAULT_LASTPRICE_MARKET: String by lazy { getString(R.string.label_best_market_price) }

    /**
     * Handler bound to the looper of the thread that constructs the fragment; it carries the
     * deferred resume and the funding countdown. onPause removes its messages, and onDestroy sets
     * it to null so every later mHandler?. call does nothing.
     */
    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                INIT_RESUME -> mOnResume()
                // The countdown message stored its remaining time as a String, so
                // toString().toLong() recovers the milliseconds.
                FUNDING_RATE_UPDATE -> fundingRateDateFormat(msg.obj.toString().toLong())
            }
        }
    }

    /**
     * While true, updataLastPriceEtText copies the close price into a limit price field; it turns
     * false once a close other than "--" has been written. Resume, market change and picking limit
     * set it again.
     */
    private var isFirstSetLastPriceEt = true //第一次进入展示当前最佳市场

    // initWidgetListener runs on every resume, so each input field keeps only its latest watcher.
    private val priceWatchers = HashMap<Int, TextWatcher>()

    /**
     * HashMap.put returns the watcher stored earlier under this view id; that one is removed
     * before the new one is added, so repeated calls leave one watcher per field registered
     * through here.
     */
    private fun EditText.setOnlyWatcher(watcher: TextWatcher) {
        priceWatchers.put(id, watcher)?.let { removeTextChangedListener(it) }
        addTextChangedListener(watcher)
    }

    /**
     * Order type labels: index 0 is limit, index 1 is market. orderTypeLayoutClick maps picker
     * position 0 to the limit type.
     */
    private val dataSource: ArrayList<String> by lazy {
        val list = ArrayList<String>()
        list.add(getString(R.string.labelLimitOrder))
        list.add(getString(R.string.label_market_order))
        list
    }

    private var biName = ""

    /**
     * Last market list from the markets socket, kept so the picker can be filled as soon as it
     * opens.
     */
    private var sidebarInfo = ArrayList<TransformMarketBean>()

    /**
     * Order-form state (price, amount, side, type, leverage, market figures) obtained through
     * BaseActivity.getViewModel with this fragment as owner; the cast requires the host to be a
     * BaseActivity.
     */
    val viewModel: PerpetualTradeViewModel by lazy {
        (activity as BaseActivity).getViewModel(this, PerpetualTradeViewModel::class.java)
    }

    /**
     * Request side: orders, cancellations, leverage, stop orders, assets and list fetches. Its
     * LiveData results are observed in initUpdateListener.
     */
    internal val perpetualTradeViewModel: NewPerpetualTradeViewModel by lazy {
        (activity as BaseActivity).getViewModel(this, NewPerpetualTradeViewModel::class.java)
    }

    /**
     * Takes the part of the selected market id before the first "USDT", e.g. "BTCUSDTPERP" gives
     * "BTC". Without "USDT", indexOf returns -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    private fun getBiName(): String {
        val marketId = GlobalValue.selectMarketId
        val index = marketId.indexOf("USDT")
        return GlobalValue.selectMarketId.substring(0, index).toString()
    }

    companion object {
        /**
         * Builds the fragment with no arguments; market, side and saved amount come from
         * GlobalValue instead.
         */
        fun instance(): PerpetualTradeFragment {
            return PerpetualTradeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so layout parameters declared on the layout's root element
        // are not applied by any parent here.
        val view = View.inflate(
            context,
            R.layout.fragment_perpetual_trade_new, null
        )

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Order matters: observers and leverage first, then setNoInfo(true) blanks the figures
        // while keeping the amount, init sets the order type, and initViewPager builds the
        // children last.
        super.onActivityCreated(savedInstanceState)
        netListener()
        initUpdateListener()
        initLever()
        setNoInfo(true)
        init()
        initViewPager()
    }

    override fun onResume() {
        super.onResume()
        // Lets onNetConnected skip a forced onResume within 5 s of a real one.
        callResumeTime = System.currentTimeMillis()

        //resume handicapView
        requireView().findViewById<com.zenbeto.ngdes.views.handicapView.HandicapView>(R.id.new_handicapview)

            ?.let {
                // Lets the order book view draw again after onPause switched it off.
                it.setResume(true)
            }

        val handlerMessage = Message.obtain()
        handlerMessage.what = INIT_RESUME
        // The heavy setup waits 300 ms; onPause removes every handler message, so a pause inside
        // that window cancels it before it runs.
        mHandler?.sendMessageDelayed(handlerMessage, 300)
    }

    private var callResumeTime: Long = 0 //最近一次 onResume 的时间

    /**
     * Runs from the INIT_RESUME message and again through onResume when the network returns. It
     * re-attaches listeners, chooses the logged-in or guest layout, redraws side colours, restores
     * the saved amount, refreshes the lists, resubscribes to the sockets and asks for the funding
     * rate.
     */
    private fun mOnResume() {

        initWidgetListener()
        // Blanks the amount too; the saved amount is written back further down from
        // GlobalValue.orderNum.
        setNoInfo(false)

        // The lambda reads GlobalValue.isLogin each time the seek bar calls it, not once here.
        requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar).setIsLogin { GlobalValue.isLogin }
        requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.onResume()

        // The side chosen last time, kept in GlobalValue.tradePosition by setBuyOrSell, becomes
        // the form's side again.
        viewModel.initOrderDirection(GlobalValue.tradePosition == TRADE_POSITION_BUY)
        if (GlobalValue.isLogin) {
            requireView().findViewById<LinearLayout>(R.id.perpetual_commission_cost_layout).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.perpetual_may_order_num_layout).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.perpetual_trade_no_login_layout).visibility =
                View.GONE

            //监听seekBar
            requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)
                .setTouchListener { progress ->
                    isTouchSeekBarChange = true
                    // Turns a drag into an amount: the touched percentage times
                    // viewModel.orderNum.
                    if (requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar) != null) {

                        newProgress = progress
                        // Amount = orderNum × progress/100 (8 decimals, rounded up), plus 0.5,
                        // then truncated, which rounds half up. E.g. orderNum 250 at 33%: 250 ×
                        // 0.33 = 82.5, plus 0.5 = 83.0, giving "83".
                        val mayOrderNum: String =
                            BigDecimal(viewModel.orderNum).multiply(
                                BigDecimal(BigDecimal(progress).divide(BigDecimal("100"), 8, RoundingMode.UP).toPlainString()))
                                .add(BigDecimal("0.5")).toDouble().toInt().toString() //开启四舍五入
                        try {
                            // setTextKeepState fires the amount watcher, which sees
                            // isTouchSeekBarChange and leaves the seek bar where the finger put
                            // it.
                            requireView().findViewById<EditText>(R.id.perpetual_order_num_et)
                                .setTextKeepState(mayOrderNum)
                            val length: Int = mayOrderNum.length
                            requireView().findViewById<EditText>(R.id.perpetual_order_num_et)
                                .setSelection(length)

                        } catch (e: Exception) {
                            Timber.d("")
                        }

                    }
                }

            // The estimated value line is shown only to logged-in users.
            requireView().findViewById<TextView>(R.id.perpetual_order_about_profit)
                .apply { visibility = View.VISIBLE }

            // Order book taps and the keyboard-hiding scroll listener are attached for logged-in
            // users only.
            handicapsItemClickListener()
            setScrollerViewListener()
        } else {

            // Guests see the order button as a blue sign-in button; setBuyOrSell leaves it that
            // way while not logged in.
            requireView().findViewById<Button>(R.id.perpetual_order_btn)
                .setBackgroundResource(R.mipmap.btn_background_blue)
            requireView().findViewById<Button>(R.id.perpetual_order_btn)
                .setText(getString(R.string.signIn))

            requireView().findViewById<LinearLayout>(R.id.perpetual_commission_cost_layout).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.perpetual_may_order_num_layout).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.perpetual_trade_no_login_layout).visibility =
                View.VISIBLE

            requireView().findViewById<TextView>(R.id.perpetual_order_about_profit)
                .apply { visibility = View.GONE }

        }
        // Order below matters: colours and side first, then the placeholder order book, then the
        // saved amount is written to the field and to the view model.
        initSinkColor()
        setBuyOrSell()
        setHandicapViewDefaultData()
        orderNumSetText(GlobalValue.orderNum)
        viewModel.setPlaceOrderNumChanged(GlobalValue.orderNum)
        // Closes the close-position and order dialogs and fetches assets, positions, orders and
        // stop orders.
        listUpdate()
        // Lets the next close price fill the limit price field again.
        isFirstSetLastPriceEt = true
        setSocketListener(true)
        setNetWeakListener()

        // Marks the page active for onNetConnected.
        pageState = 1

        // Makes the price field focusable again; the scroll listener turns focusability off only
        // for the amount and stop fields.
        requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).isFocusable = true
        requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).isFocusableInTouchMode =
            true
        // Guests get zero tab counts and empty child lists.
        setFragmentsLoginState()
        fundingRate()
        // Child callbacks are set again, as initFragments also did on creation.
        setTabsPageCallBack()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Zeroes the seek bar's mWidth after a configuration change such as rotation.
        requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)?.mWidth = 0
    }

    /**
     * Takes defaults for the selected market from the market tables; both fall back to -1 when the
     * market is missing. A leverage of -1 makes isFirstOpenPosition true, so the order button
     * opens the leverage dialog instead.
     */
    private fun initLever() {
        val defaultLeverage = SocketUtil.marketsInfo.mapDefaultLeverage[GlobalValue.selectMarketId]
        viewModel.setOrderLeverage(defaultLeverage ?: -1)
        val maxLeverage = PriceDecimalsUtil.mapMaxLeverage[GlobalValue.selectMarketId]
        viewModel.orderLeverageMax = maxLeverage ?: -1
    }

    override fun onPause() {
        // Unsubscribes first, so no socket update reaches the views while they are being reset.
        setSocketListener(false)

        //pause handicapView
        requireView().findViewById<com.zenbeto.ngdes.views.handicapView.HandicapView>(R.id.new_handicapview)
            ?.apply {
                // Freezes the order book on the first placeholder rows of entrustInfo before
                // drawing stops.
                setPauseData(
                    entrustInfo.notAskDataAsk[0],
                    entrustInfo.notBidDataAsk[0]
                )
                setResume(false)
            }

        if (mHandler != null) {
            // Drops a pending INIT_RESUME and the funding countdown; the next mOnResume requests
            // the rate again, which restarts the countdown.
            mHandler?.removeCallbacksAndMessages(null)
        }
        requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.onPause()
        // Marks the page paused for onNetConnected; the amount typed so far is then saved to
        // GlobalValue.orderNum for the next mOnResume.
        pageState = 2

        //保存上次输入的orderNum
        GlobalValue.orderNum = requireView().findViewById<EditText>(R.id.perpetual_order_num_et)?.text.toString().trim()
        requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)?.hide()
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_sell_min_price)?.text =
            "--"
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_buy_max_price)?.text =
            "--"

        // Detaches the scroll listener that setScrollerViewListener set for logged-in users.
        requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout)?.setScrollViewListener(null)
        super.onPause()
    }

    override fun onDestroyView() {
        // Uses view? because the view can already be gone here.
        view?.findViewById<NetTipsView>(R.id.net_tips_view_ntv)?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Removes the network observer and the weak-network callbacks, then empties and drops the
        // handler.
        Timber.d("LeakCanary    isNull = ${view?.findViewById<HandicapView>(R.id.new_handicapview) == null}")
        removeNetListener()
        removeNetWeakListener()
        if (mHandler != null)
            mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    /**
     * Resets the order book to placeholder rows, then runs the optional callback; the net-tips
     * retry uses it to dismiss the host's progress.
     */
    fun setDefaultDataHandicapview(foo: (() -> Unit)?) {
        requireView().findViewById<com.zenbeto.ngdes.views.handicapView.HandicapView>(R.id.new_handicapview)
            ?.run {
                setPauseData(entrustInfo.notAskDataAsk[0], entrustInfo.notBidDataAsk[0])
            }
        foo?.invoke()
    }

    /**
     * Zeroes the order and stop-order counts on the tabs and empties the three child lists. The
     * casts assume initFragments' order; any exception is swallowed, so the pages after a failing
     * one keep their data.
     */
    fun clearTab(){
        var tab = requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)
        tab?.let {
            it.tabTextTwoNum = 0
            it.tabTextThreeNum = 0
            it.updataWidgetXAndY(it.tabTextTwoNum,it.tabTextThreeNum)
        }
        var fList = fragments
        try{
            if (fList.size==3){
                (fList[0] as MyPositionFragment).marketFullCall(ArrayList())
                (fList[1] as CurrentOrderFragment).setData(ArrayList())
                (fList[2] as StopProfitAndStopLossFragment).setData(ArrayList())
            }
        }catch (e:Exception){}
    }

    /**
     * Registers weak and normal network callbacks with SocketUtil under this instance's hashCode,
     * then shows the current state at once: netNot when GlobalValue reports no network.
     */
    private fun setNetWeakListener(){
        SocketUtil.setNetWeakListener(hashCode().toString()){
            setNewNetState(NetTipsView.netWeak)
        }

        SocketUtil.setNetNormalListener(hashCode().toString()){
            setNewNetState(NetTipsView.netNormal)
        }
        setNewNetState(if (GlobalValue.isNetAvailable) NetTipsView.netNormal else NetTipsView.netNot)
    }

    /**
     * Gives the tips view two actions: the first opens NetworkSwitchActivity through the host, the
     * second resets the order book and dismisses the host's progress. Both cast the host to
     * NewMainActivity.
     */
    private fun setNewNetState(netState:Int){
        var netTipsView = requireView().findViewById<NetTipsView>(R.id.net_tips_view_ntv)
        netTipsView?.let {
            it.setNewNetState(netState,{
                var mainActivity = activity as NewMainActivity
                mainActivity.goToActivity(NetworkSwitchActivity::class.java)
            }){
                activity?.let{
                    var mainActivity = it as NewMainActivity
                    setDefaultDataHandicapview {
                        mainActivity.progressDismis()
                    }
                }
            }
        }
    }

    /**
     * The progress wrappers all end in the host activity, which must be a NewMainActivity for the
     * cast to pass.
     */
    private fun progressDialogShow() {
        progressShow()
    }

    private fun progressDialogDismis() {
        progressDismis()
    }

    private fun progressShow(){
        var act = getActivity() as NewMainActivity
        act.progressShow()

    }
    private fun progressDismis(){
        var act = getActivity() as NewMainActivity
        act.progressDismis()
    }

    /**
     * The order type name field is display-only: disabled here, it shows the label chosen in
     * setOrderTypeChanged.
     */
    private fun init() {

        var tvs = requireView().findViewById<EditText>(R.id.perpetual_order_type_name)
        tvs.isEnabled = false
        requireView().findViewById<EditText>(R.id.perpetual_order_type_name).clearFocus()
        viewModel.setOrderType(GlobalValue.isTransactionMarket)

        var t= requireView().findViewById<TextView>(R.id.perpetual_market_name)
        t?.let {
            // Every "PERP" is removed, e.g. "BTCUSDTPERP" shows as "BTCUSDT".
            it.text = GlobalValue.selectMarketId.replace("PERP","")
            var tp = it.getPaint()
            tp.isFakeBoldText = true
        }
    }

    /**
     * Runs after every page change and resets all three child lists. fragments is a lazy non-null
     * list, so the null check always passes; an index or cast failure is swallowed.
     */
    fun recyclerViewReset(){
        var fList = fragments
        if (fList!=null){
            try{
                (fList[0] as MyPositionFragment).reset()
                (fList[1] as CurrentOrderFragment).reset()
                (fList[2] as StopProfitAndStopLossFragment).reset()
            }catch (e:Exception){}
        }

    }

    /**
     * Enables or disables both side buttons together; setBuyOrSell enables them again.
     */
    internal fun setBuyAndSellIsClick(state:Boolean) {
        var bb2 = requireView().findViewById<Button>(R.id.perpetual_order_direction_buy)
        bb2.isEnabled = state
        var bb = requireView().findViewById<Button>(R.id.perpetual_order_direction_sell)
        bb.isEnabled = state

    }
    /**
     * Exactly one side button is selected: true selects buy, false selects sell.
     */
    private fun setBuyAndSellState(state: Boolean) {
        var bb2 = requireView().findViewById<Button>(R.id.perpetual_order_direction_buy)
        bb2.isSelected = state
        var bb = requireView().findViewById<Button>(R.id.perpetual_order_direction_sell)
        bb.isSelected = !state
    }

    /**
     * No leverage is known yet for this market (-1, shown as "--"), so the first opening must
     * choose one before an order can be placed.
     */
    private fun PerpetualTradeViewModel.isFirstOpenPosition() = orderLever == -1

    /** Signs in first if needed, then opens the leverage dialog for the order form. */
    private fun leverageDialog() = LeverageClickAction(this)()

    /**
     * Runs on every mOnResume, so every listener is set again. Text watchers go through
     * setOnlyWatcher so repeated runs do not stack them; the click and focus listeners are simply
     * assigned again.
     */
    private fun initWidgetListener() {
        requireView().findViewById<Button>(R.id.perpetual_order_type_btn).onTap {
            orderTypeLayoutClick()
        }
        requireView().findViewById<LinearLayout>(R.id.perpetual_select_market).onTap {
            selectMarketClick()
        }


        // Guest-mode banner; opens the login screen.
        requireView().findViewById<LinearLayout>(R.id.perpetual_trade_no_login_layout).onTap {
            requireView().findViewById<LinearLayout>(R.id.perpetual_trade_no_login_layout)?.let {
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            }

        }

        // Opens the transfer flow, with a sign-in first when needed.
        requireView().findViewById<LinearLayout>(R.id.perpetual_available_layout).onTap {
            toTransfer()
        }
        // The calculator icon opens a choice between personal settings and the calculator.
        requireView().findViewById<LinearLayout>(R.id.perpetual_top_calculator).onTap {
            showSingleChoiceDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.perpetual_top_k_line).onTap {
            requireView().findViewById<LinearLayout>(R.id.perpetual_top_k_line)?.let {
                OpenKLineAction(this)()
            }
        }

        requireView().findViewById<Button>(R.id.perpetual_order_direction_buy).onClick {
            // Switches the order side; the order button then places it.
            setBuyAndSellState(true)
            BuySellAction(this)()
        }

        requireView().findViewById<Button>(R.id.perpetual_order_direction_sell).onClick {
            setBuyAndSellState(false)
            BuyOrSellClickListener(this)()
        }

        requireView().findViewById<LinearLayout>(R.id.perpetual_to_instrument_account).onTap {
            InstrumentAccountClickListener(this)()
        }
        // With no leverage known, the button opens the leverage dialog instead of going through
        // LoginCheckListener.
        requireView().findViewById<Button>(R.id.perpetual_order_btn).onTap {
            requireView().findViewById<Button>(R.id.perpetual_order_btn)?.let {
                if (viewModel.isFirstOpenPosition()) {
                    leverageDialog()
                } else {
                    LoginCheckListener(this)()
                }
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.perpetual_order_leverage_layout).onTap {
            requireView().findViewById<RelativeLayout>(R.id.perpetual_order_leverage_layout)?.let {
                leverageDialog()
            }
        }

        setPerpetualLastPriceEtListener()
        setPerpetualOrderNumEtListener()
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setOnlyWatcher(
            PriceTextWatcheTool(requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et)))
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).setOnlyWatcher(
            PriceTextWatcheTool(requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et)))
        requireView().findViewById<LinearLayout>(R.id.perpetual_order_stop_profit_stop_loss_tips_layout).onTap {
            stopProfitStopLossTips()
        }
        // Gaining focus opens the keyboard after 300 ms through showSoftInput, which also restores
        // mUpScrollY.
        requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    Handler().postDelayed({
                        showSoftInput(requireView().findViewById(R.id.perpetual_lastPrice_et))
                    },300)
                }
            }

        requireView().findViewById<EditText>(R.id.perpetual_order_num_et).onTap {
            requireView().findViewById<EditText>(R.id.perpetual_order_num_et)?.let {
                // Scrolls the scroll view to the field's position inside its parent and stores
                // that offset for showSoftInput.
                val x = it.x.toInt()
                val y = it.y.toInt()
                requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout)?.smoothScrollTo(x, y)
                mUpScrollY = y
            }

        }

        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).onTap {
            requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et)?.let {
                val x = it.x.toInt()
                // The stop fields scroll 80 dp less, leaving that much content visible above the
                // field.
                val y = it.y.toInt() - resources.getDimensionPixelSize(R.dimen.height_dp_80)
                requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout)?.smoothScrollTo(x, y)
                mUpScrollY = y
            }
        }
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).onTap {
            requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et)?.let {
                val x = it.x.toInt()
                val y = it.y.toInt() - resources.getDimensionPixelSize(R.dimen.height_dp_80)
                requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout)?.smoothScrollTo(x, y)
                mUpScrollY = y
            }

        }

        //这里解决edittext获取焦点颜色问题

        requireView().findViewById<EditText>(R.id.perpetual_order_num_et).onFocusChangeListener =
            MOnFocusChangeListener(requireView().findViewById<LinearLayout>(R.id.perpetual_order_num_layout))

        // The amount field's listener recolours its surrounding layout, while the two stop fields
        // recolour themselves.
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).onFocusChangeListener =
            MOnFocusChangeListener(requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et))

        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).onFocusChangeListener =
            MOnFocusChangeListener(requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et))

        //阻止stop profit stop loss 输入框获取焦点 隐藏键盘
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setFocusable(false)
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).setFocusable(false)
        requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setFocusable(false)

    }

    private fun showSingleChoiceDialog() {
        var list = ArrayList<String>()
        list.add(resources.getString(R.string.label_personal_settinge))
        list.add(resources.getString(R.string.label_calculator))
        // Index 0 opens the preferences; every other index opens the calculator.
        singleChoiceDialog = SingleChoiceDialog.newInstance("", list, ShowSingleChoiceDialogListener(this))

        // Clears the reference once the dialog is closed, so the fragment does not keep a closed
        // dialog.
        singleChoiceDialog?.dismisCall = {
            singleChoiceDialog = null
        }
        var fm = childFragmentManager
        singleChoiceDialog?.show(fm)
    }

    /**
     * Restores the stored scroll offset first, then makes the field focusable, focuses it and asks
     * the input method to show the keyboard.
     */
    internal fun showSoftInput(editText: EditText) {
        requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout).scrollY = mUpScrollY
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()

        val imm = context?.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm?.showSoftInput(
            editText,
            InputMethodManager.SHOW_IMPLICIT
        )

    }

    /**
     * Shared holder handed as a supplier to each child's setCallBack; this class never posts a
     * value to it itself.
     */
    val mRecyclerViewLiveData: MutableLiveData<RecyclerView?> by lazy {
        MutableLiveData<RecyclerView?>()
    }

    private fun stopProfitStopLossTips() {
        // 描述提示框
        try {
            // Any exception while building or showing the tips dialog is ignored, and the tap then
            // does nothing.
            val d = StopProfitStopLossTipsDialog(getString(R.string.title_tips_stop_profit_stop_loss_rule_description), StopProfitStopLossTipsListener())
            d.show(childFragmentManager)
        } catch (e: Exception) {
        }
    }

    // 初始化子fragment ViewPager
    private fun initViewPager() {
        // The children must exist before the adapter receives the list.
        initFragments()

        val tabLayout = requireView().findViewById<MTabLayout?>(R.id.perpetual_tab_MTabLayout)
        if (null != tabLayout) {
            val viewPager = requireView().findViewById<ViewPager>(R.id.perpetual_view_pager)
            // Tab clicks and page swipes stay in step through the pager listener.
            tabLayout.setViewPagerListener(viewPager)
        }

        val viewPager = requireView().findViewById<ViewPager>(R.id.perpetual_view_pager)
        // A limit of 3 keeps every page alive, so switching tabs does not recreate the children.
        viewPager.offscreenPageLimit = 3
        // Titles come from R.array.perpetualTabsNew, listed in the same order as fragments.
        viewPager.adapter = ExamplePagerAdapter(childFragmentManager, fragments, resources.getStringArray(R.array.perpetualTabsNew))

        val rootLayoutLayout = requireView().findViewById<LinearLayout>(R.id.perpetual_tab_layout_layout)

        // Sizes the pager and the scroll offset once the layout is measured. The listener runs on
        // every layout pass until mUpScrollY becomes non-zero, then removes itself.
        rootLayoutLayout.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    try {
                        // 游客模式下
                        var btnHeight = 0
                        // Guests do not see the estimated value line in the same way, so its
                        // height is subtracted from the top offset.
                        if (false == GlobalValue.isLogin()) {
                            btnHeight = requireView().findViewById<TextView>(R.id.perpetual_order_about_profit)!!.height
                        }

                        tobLayoutHeight = 0

                        // The pager gets the root height minus title and tab heights, e.g. 1800 −
                        // 150 − 120 = 1530 px.
                        val rootLayoutHeight = requireView().findViewById<LinearLayout>(R.id.root_layout).height
                        val titleLayoutHeight = requireView().findViewById<RelativeLayout>(R.id.perpetual_title_layout).height
                        val tabLayoutHeight = requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout).height
                        tobLayoutHeight = requireView().findViewById<LinearLayout>(R.id.perpetual_top_layout).height - btnHeight
                        // Adds a width-scaled margin, e.g. on a 1080-pixel-wide screen 1080 / 750
                        // × 35 = 50.4, truncated to 50 px.
                        tobLayoutHeight += (GlobalValue.point.x / 750f * 35f).toInt()
                        // 设置ViewPager高度
                        requireView().findViewById<ViewPager>(R.id.perpetual_view_pager)!!.layoutParams =
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rootLayoutHeight - titleLayoutHeight - tabLayoutHeight)

                        // 设置ScrollView 顶部偏移高度
                        requireView().findViewById<PerpetualTradeScrollView>( R.id.scroller_layout)!!.setTopViewHeight(tobLayoutHeight)

                        // 获取屏幕坐标点
                        if (0 == mUpScrollY) {
                            // Offset = top, title and balance layout heights + 50/750 of the
                            // screen width + status bar − the order button's on-screen y. E.g. 600
                            // + 150 + 100 + 72 + 60 − 900 = 82.
                            val ivPoint = IntArray(2)
                            requireView().findViewById<Button>( R.id.perpetual_order_btn).getLocationOnScreen(ivPoint)
                            val x = ivPoint!![0]
                            val y = ivPoint!![1]

                            mUpScrollY =
                                requireView().findViewById<LinearLayout>( R.id.perpetual_top_sv_layout).height +
                                        requireView().findViewById<RelativeLayout>( R.id.perpetual_title_layout).height +
                                        requireView().findViewById<LinearLayout>( R.id.perpetual_available_root_layout).height +
                                        (GlobalValue.point.x / 750f * 50f).toInt() +
                                        GlobalValue.statusBarHeight -
                                        y
                        }

                        // If the sum comes out 0 the listener stays and recalculates on the next
                        // layout pass.
                        if (0 != mUpScrollY) {
                            requireNotNull(requireView().findViewById<LinearLayout>( R.id.perpetual_tab_layout_layout)) { "Required value was null." }.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }

                    } catch (e: Exception) {}
                }
            })

        requireView().findViewById<ViewPager>( R.id.perpetual_view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Fetches fresh data for the page now shown (0 positions, 1 current orders, 2 stop
            // orders), then resets every list.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        getCurrentPositionData()
                    }

                    1 -> {
                        getCurrentOrderData()
                    }

                    2 -> {
                        getStopProfitAndStopLossData()
                    }
                }
                recyclerViewReset()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    // 初始化tabs页fragment
    private fun initFragments() {
        // Builds the three children in the fixed order that every cast by index in this class
        // depends on.
        fragments!!.clear()

        val fragment1 = MyPositionFragment()
        val fragment2 = CurrentOrderFragment()
        val fragment3 = StopProfitAndStopLossFragment()

        fragments!!.add(fragment1)
        fragments!!.add(fragment2)
        fragments!!.add(fragment3)

        setTabsPageCallBack()
    }

    // 子页面-回调
    private fun setTabsPageCallBack() {
        // Acts only once all three children exist. Position callbacks route show-all, stop-profit,
        // stop-loss, close, close-all and leverage to this fragment, plus the stop-order list
        // requests ("1" stop-profit, "2" stop-loss), whose results return through
        // stopOrdersByInstrumentSuccessUpdate.
        if (null != fragments && fragments!!.size > 2) {
            // 持仓回调
            (fragments!![0] as MyPositionFragment).setCallBack({ isShowAll -> screenData(isShowAll) },
                { tpb -> stopPriceBtn(tpb) },
                { tpb -> stopLossBtn(tpb) },
                { tpb -> closePositionBtn(tpb) },
                { closeAPositionAll() },
                { tpb -> itemOrderLeverageClick(tpb) },
                { costomerPositionPair -> getStopOrdersByInstrument(costomerPositionPair!!, "1") },
                { costomerPositionPair -> getStopOrdersByInstrument(costomerPositionPair!!, "2") }) { mRecyclerViewLiveData }

            // 委托回调
            (fragments!![1] as CurrentOrderFragment).setCallBack({ tcob -> revokeOrder(tcob) },
                { cancelAllOrder() }) { mRecyclerViewLiveData }

            (fragments!![2] as StopProfitAndStopLossFragment).setCallBack({ stopOrder -> stopProfitAndStopLossRevokeOrder(stopOrder!!) },
                { cancelAllPlanOrder() }) { mRecyclerViewLiveData }
        }
    }

    /**
     * During init the order amount is kept. The price field is only cleared when isLimitType is
     * true.
     */
    private fun setNoInfo(isInit: Boolean) {
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_market_price).text = "--"
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_stamp_price).text = "--"
        setHandicapViewDefaultData()
        if (!isInit) {
            orderNumSetText("")
        }
        if (viewModel.isLimitType()) {
            lastPriceEtSetText("")
        }
        // Uses the view model's DEFAULT_BTC_AND_USDT, not this fragment's constant with the same
        // name.
        requireView().findViewById<TextView>(R.id.perpetual_order_about_profit).text = viewModel.DEFAULT_BTC_AND_USDT
        commissionCostSetText("--")
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_may_order_num).text = "--"
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_buy_max_price).text = "--"
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_sell_min_price).text = "--"
    }

    private fun setPerpetualLastPriceEtListener() {
        val perpetualLastPriceEt = requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et)
        // Feeds the typed price to the view model, re-reading the field rather than the watcher
        // argument.
        perpetualLastPriceEt.setOnlyWatcher(
            PriceTextWatcheTool(requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et)) { s ->
                try {
                    val changeValue = requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).text.toString().trim()
                    if (changeValue.isEmpty()) {
                        viewModel.setPlaceOrderPriceChanged(viewModel.DEFAULT_PRICE)
                        return@PriceTextWatcheTool
                    }
                    if (changeValue == DEFAULT_LASTPRICE_MARKET) {
                        viewModel.setPlaceOrderPriceChanged(viewModel.DEFAULT_PRICE)
                        return@PriceTextWatcheTool
                    }
                    if (changeValue.toDouble() == 0.toDouble()) {
                        viewModel.setPlaceOrderPriceChanged(viewModel.DEFAULT_PRICE)
                        return@PriceTextWatcheTool
                    }
                    // Out-of-range values are replaced in the field, which runs this watcher again
                    // with the new text: 12000000 becomes 10000000 and that second pass stores it;
                    // -5 becomes "0", which the second pass stores as DEFAULT_PRICE.
                    if (changeValue.toDouble() < 0) {
                        lastPriceEtSetText("0")
                    } else if (changeValue.toDouble() > 10000000) {
                        lastPriceEtSetText("10000000")
                    } else {
                        viewModel.setPlaceOrderPriceChanged(changeValue.trim())
                    }
                } catch (ex: Exception) {

                }
            }
        )
    }

    /**
     * Fills both order book sides with entrustInfo's first placeholder rows and resets close and
     * mark prices to "--".
     */
    private fun setHandicapViewDefaultData(){
        requireView().findViewById<HandicapView>(R.id.new_handicapview)?.let {
            it.setDefaultData(
                entrustInfo.notAskDataAsk[0],
                entrustInfo.notBidDataAsk[0]
            )
            it.setDefaultCloseAndFirePrice("--", "--", "black")
        }
    }


    // The default price placeholder is replaced by the current close price.
    private fun lastPriceEtSetText(inputText: String) {
        try {
            var text = inputText
            // "--" shows as empty. Passing DEFAULT_PRICE substitutes viewModel.close through one
            // recursive call; if close is also DEFAULT_PRICE the field stays as it is. Each
            // setText runs the price watcher.
            if (text == "--") {
                text = ""
            }
            if (text != viewModel.DEFAULT_PRICE) {
                requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).setText(text)
                requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).setSelection(text.length)
            } else {
                val close = viewModel.close
                if (close != viewModel.DEFAULT_PRICE) {
                    lastPriceEtSetText(close)
                }
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * "", "--", "0" and DEFAULT_PRICE all show as an empty field; setText runs the amount watcher,
     * which then reports DEFAULT_PRICE for the empty field.
     */
    private fun orderNumSetText(inputText: String) {
        try {
            var text = inputText
            if (text == "" || text == "--" || text == "0" || text == viewModel.DEFAULT_PRICE) {
                text = ""
            }
            requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setText(text)
            requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setSelection(text.length)
        } catch (ex: Exception) {

        }
    }

    /**
     * Empties both stop price fields after a successful order.
     */
    private fun clearStopProfitAndStopLossEt(){
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et)?.setText("")
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et)?.setText("")
    }

    /**
     * Logged in: "0", DEFAULT_PRICE or "" become zero passed through formatDecimalNoComma(4) plus
     * " USDT"; anything else gets " USDT" appended, e.g. "1.25" becomes "1.25 USDT". Guests always
     * see "--".
     */
    private fun commissionCostSetText(inputText: String) {
        var text: String = inputText

        try {
            if (GlobalValue.isLogin()) {
                if (text == "0") {
                    text = "${"0".formatDecimalNoComma(4)} USDT"
                } else if (text == viewModel.DEFAULT_PRICE) {
                    text = "${"0".formatDecimalNoComma(4)} USDT"
                } else if (text == "") {
                    text = "${"0".formatDecimalNoComma(4)} USDT"
                } else {
                    text += " USDT"
                }
            } else {
                text = "--"
            }
        } catch (e: Exception) {

        }
        // The view is only written when the text differs from the value cached in
        // viewModel.commissionCostText.
        if (text != viewModel.commissionCostText) {
            viewModel.commissionCostText = text
            requireView().findViewById<TextViewTypeface>(R.id.perpetual_commission_cost).text = viewModel.commissionCostText
        }
    }

    /**
     * Normalises the amount and keeps the seek bar in step; every rewrite of the field runs this
     * watcher again with the new text.
     */
    private fun setPerpetualOrderNumEtListener() {
        requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setOnlyWatcher(object : TextWatcher {
            override
            fun afterTextChanged(s: Editable) {
                val changeValue = requireView().findViewById<EditText>(R.id.perpetual_order_num_et).text.toString().trim()
                // Text longer than 7 characters is cut to its first 7 ("12345678" becomes
                // "1234567"), values above 1,000,000 become "1000000" and negatives become "0".
                // Empty text or "0" reports DEFAULT_PRICE.
                val value: String = if (changeValue.isNotEmpty() && changeValue != "0") {
                    if (changeValue.length > 7) {
                        val substring = changeValue.substring(
                            0,
                            7
                        )
                        orderNumSetText(substring)
                        substring
                    } else {
                        if (changeValue.toInt() > 1000000) {
                            orderNumSetText("1000000")
                            "1000000"
                        } else if (changeValue.toInt() < 0) {
                            orderNumSetText("0")
                            viewModel.DEFAULT_PRICE
                        } else {
                            changeValue
                        }
                    }
                } else {
                    viewModel.DEFAULT_PRICE
                }
                viewModel.setPlaceOrderNumChanged(value)
                // Share of the maximum order amount, in percent, shown on the seek bar
                var p = 0
                try {
                    if (value.isNotEmpty() && viewModel.orderNum != viewModel.DEFAULT_PRICE) {
                        // E.g. amount 50 with orderNum 200: 50 / 200 = 0.25, times 100 gives 25.
                        p = BigDecimal(value).divide(
                            BigDecimal(
                                viewModel.orderNum
                            ), 8, RoundingMode.UP
                        ).multiply(BigDecimal("100")).toInt()
                    }
                } catch (ex: Exception) {
                }

                // A change that came from dragging only clears the flag; a typed change moves the
                // seek bar when its percentage differs from newProgress.
                if (isTouchSeekBarChange) {
                    isTouchSeekBarChange = false
                } else if (newProgress != p && !isTouchSeekBarChange) {
                    newProgress = p
                    requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)?.setProgress(p)
                }
            }

            override
            fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override
            fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    // Tapping a price in the order book fills it into the limit price field.
    private fun handicapsItemClickListener() {
        // Only limit orders take a tapped price; rows whose left text is not a positive number,
        // such as "--", are skipped.
        requireView().findViewById<HandicapView>(R.id.new_handicapview)?.setOnItemClickListener(object : HandicapView.OnItemClickListener {
            override fun onItemClickListener(
                isBuy: Boolean,
                info: HandicapView.CanvasPostTextData
            ) {
                if (viewModel.isLimitType()) {
                    try {
                        if (info.leftText.toDouble() > 0) {
                            lastPriceEtSetText(info.leftText)
                        }
                    } catch (ex: Exception) {
                        Timber.d("")
                    }
                }
            }
        })
    }

    /**
     * Guests get zero tab counts and empty child lists through clearTab.
     */
    private fun setFragmentsLoginState() {
        if (!GlobalValue.isLogin()) {
            clearTab()
        }
    }

    // Scrolling drops the focus of the input fields and hides the keyboard.
    private fun setScrollerViewListener() {
        requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout).setScrollViewListener {
            requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).isFocusable = false
            requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).isFocusable = false
            requireView().findViewById<EditText>(R.id.perpetual_order_num_et).isFocusable = false
            UIUtil.hideKeyboard(context, requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et))
        }
    }

    /**
     * Opens a leverage dialog for the order form or, with isItem true, for one position's market;
     * itemOrderLeverageClick passes true with that position's market id.
     */
    fun orderLeverageLayoutClick(isItem: Boolean, marketId: String, orderLeverageMax: Int, orderLeverage: Int) {
        SetingLeverDialog.newInstance(orderLeverageMax, orderLeverage).apply {
            setingLeverDialog = this
            // The first callback only drops the stored dialog reference. The second sends the
            // chosen leverage (after the confirmation the preferences ask for); success dismisses.
            setOnClickListener({
                setingLeverDialog = null
            }, LeverageSelectionCallback(this, this@PerpetualTradeFragment, isItem, marketId))
            show(this@PerpetualTradeFragment.childFragmentManager)
        }
    }
    /**
     * Restarts the countdown from a fresh funding response: pending ticks are removed and the tick
     * clock reset before the first tick is scheduled.
     */
    private fun setFundingRate(fundingRateResp: MarketProto.FundingRateResp) {
        mHandler?.removeMessages(FUNDING_RATE_UPDATE)
        fundingRateOldIntervalTime = 0
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_funding_rate).apply {
            if (this != null) {
                var value = "--"
                try {
                    // The rate is multiplied by 100 before formatting, e.g. "0.0001" becomes
                    // "0.0100" and then passes through formatDecimalNoComma(4) with "%" appended.
                    // A non-numeric rate leaves "--".
                    value = "${BigDecimal(fundingRateResp.currFundingRate).multiply(
                        BigDecimal("100")
                    ).toPlainString().formatDecimalNoComma(4)}%"
                } catch (e : Exception) {}
                this.text = value
            }
        }
        // Kept in milliseconds for the restart in fundingRateErrorUpdate.
        totalCircleSeconds = fundingRateResp.totalCircleSeconds * 1000L
        fundingRateDateFormat(
            viewModel.getFundingRateCurrentTime(
                fundingRateResp.remainSeconds,
                fundingRateResp.currFundingTime.toLong()
            )
        )
    }

    // Shows the remaining funding time and schedules the next update at the start of the next full second.
    private fun fundingRateDateFormat(time: Long) {
        // A time of -1 or less means the period is over: the countdown shows "--" and a new rate
        // is requested.
        if (time > -1) {
            requireView().findViewById<TextViewTypeface>(R.id.perpetual_funding_countdown)?.text = viewModel.ms2Hms(time)
            val message = Message.obtain()
            message.what = FUNDING_RATE_UPDATE
            mHandler?.let {
                var delayTime = 1000L
                // First tick: the delay runs to the next whole second, taken from the last three
                // digits of the millisecond clock; at a clock ending in 678 the delay is 1000 −
                // 678 = 322 ms, and the next tick shows one second less.
                if (fundingRateOldIntervalTime == 0L) {
                    fundingRateOldIntervalTime = System.currentTimeMillis()

                    val fundingRateOldIntervalTimeStr = fundingRateOldIntervalTime.toString()

                    delayTime = 1000L - (fundingRateOldIntervalTimeStr.subSequence(
                        fundingRateOldIntervalTimeStr.length - 3,
                        fundingRateOldIntervalTimeStr.length
                    ).toString().toLong())
                    message.obj = (time - 1000L).toString()
                } else {
                    // Later ticks subtract the whole seconds that really passed, at least one, so
                    // a late handler does not slow the countdown: 3.2 s takes off 3000 ms, 0.4 s
                    // or 1.9 s takes off 1000 ms.
                    val newFundingRateTime = System.currentTimeMillis()
                    val fundingRateTime = newFundingRateTime - fundingRateOldIntervalTime
                    val newFundingRateTimeSeconds = fundingRateTime / 1000L
                    delayTime = if (newFundingRateTimeSeconds > 1L) {
                        newFundingRateTimeSeconds * 1000L
                    } else {
                        1000L
                    }
                    message.obj = (time - delayTime).toString()
                    fundingRateOldIntervalTime = newFundingRateTime
                    val newFundingRateTimeStr = newFundingRateTime.toString()
                    // The next delay is aligned to the following second boundary again.
                    delayTime = 1000L - (newFundingRateTimeStr.subSequence(
                        newFundingRateTimeStr.length - 3,
                        newFundingRateTimeStr.length
                    ).toString().toLong())

                }
                it.sendMessageDelayed(message, delayTime)

            }
        } else {
            mHandler?.removeMessages(FUNDING_RATE_UPDATE)
            requireView().findViewById<TextViewTypeface>(R.id.perpetual_funding_countdown)?.text = "--"
            fundingRate()
        }
    }

    /**
     * These fetches are skipped for guests; results return through perpetualTradeViewModel's
     * LiveData observed in initUpdateListener.
     */
    private fun getAsset() {
        if (GlobalValue.isLogin()) {
            perpetualTradeViewModel.getAsset(GlobalValue.selectMarketId)
        }
    }

    private fun getCurrentPositionData() {
        if (GlobalValue.isLogin()) {
            perpetualTradeViewModel.positionList(GlobalValue.selectMarketId)
        }
    }

    private fun getCurrentOrderData() {
        if (GlobalValue.isLogin()) {
            perpetualTradeViewModel.realOrders(GlobalValue.selectMarketId)
        }
    }

    private fun revokeOrder(tcob: TransformCurrentOrderBean) {
        // Cancels one order by id; the refreshed list arrives through the order observers.
        perpetualTradeViewModel.cancelOrder(tcob.orderId)
    }
    private fun getHomeList() {
        perpetualTradeViewModel.getHomeList { }
    }


    private fun cancelAllOrder() {
        perpetualTradeViewModel.cancelAllOrder()
    }


    private fun stopProfitAndStopLossRevokeOrder(stopOrder: MarketProto.StopOrder) {
        // triggerOrderType 2 marks a stop-loss order, the same "2" used for stop-loss elsewhere in
        // this class.
        perpetualTradeViewModel.stopProfitAndStopLossRevokeOrder(stopOrder.id.toString(), stopOrder.triggerOrderType == 2)
    }

    private fun cancelAllPlanOrder() {
        perpetualTradeViewModel.cancelAllPlanOrder()
    }


    private fun sposllCancelAll(instrumentId: String, posiDirection: String, triggerOrderType: String) {
        // Cancels every stop order of one kind ("1" stop-profit, "2" stop-loss) for the market and
        // direction.
        perpetualTradeViewModel.sposllCancelAll(instrumentId, posiDirection, triggerOrderType)
    }

    private fun sposllItemCancel(bean: SposllBean, isCancelLoss: Boolean) {
        perpetualTradeViewModel.stopProfitAndStopLossRevokeOrder(bean.id.toString(), isCancelLoss)
    }

    /**
     * The view model stores tpb and the trigger type; stopOrdersByInstrumentSuccessUpdate reads
     * them back to choose the list dialog or the entry dialog.
     */
    private fun getStopOrdersByInstrument(bean: TransformPositionBean, triggerOrderType: String) {
        perpetualTradeViewModel.getStopOrdersByInstrument(bean, bean.instrumentId, bean.direction, triggerOrderType)
    }

    private fun getStopProfitAndStopLossData() {
        if (GlobalValue.isLogin()) {
            try {
                checkFragments(2) { }
            } catch (e: Exception) {
            }
            perpetualTradeViewModel.getStopProfitAndStopLossData()
        }
    }

    /**
     * One of the two stop prices is empty, depending on which entry dialog confirmed;
     * triggerOrderType "1" is stop-profit and "2" stop-loss.
     */
    private fun spolConfirmClick(
        instrumentId: String,
        stopProfitPrice: String,
        stopLossPrice: String,
        direction: String,
        triggerType: String,
        triggerVolume: String,
        triggerOrderType: String
    ) {
        perpetualTradeViewModel.applyStopOrder(
            instrumentId,
            stopProfitPrice,
            stopLossPrice,
            direction,
            triggerType,
            triggerVolume,
            triggerOrderType
        )
    }
    /**
     * Sends a closing order with the fixed "1" flag and empty stop prices; newAverage fills the
     * slot that placeAnOrderCallBack fills with the order amount.
     */
    fun cpConfirmClick(
        instrumentId: String,
        direction: String,
        limitPrice: String,
        orderPriceType: String,
        newAverage: String
    ) {
        perpetualTradeViewModel.sendPerpetualOrder(
            instrumentId,
            direction,
            limitPrice,
            orderPriceType,
            newAverage,
            "1",
            "",
            ""
        )
    }

    private fun closeAPositionAll() {
        perpetualTradeViewModel.closeAPositionAll()
    }


    /**
     * Checks the form and opens the confirmation step. A missing price or amount, or an amount
     * above viewModel.getFormatOrderNum(), stops with a toast; the stop prices are then checked by
     * the view model, whose callback builds the dialog data.
     */
    fun orderBtnClick() {

        try {

            val price = view!!.findViewById<EditText>(R.id.perpetual_lastPrice_et).text.toString().trim()
            // For market orders the field holds the market placeholder text, which passes this
            // check.
            if (price == "--" || price.isEmpty()) {
                ToastUtil.showMessage(R.string.please_enter_the_price)
                return
            }
            var num = view!!.findViewById<EditText>(R.id.perpetual_order_num_et).text.toString().trim()
            if (num.isEmpty()) {
                // 应输入一个金额
                ToastUtil.showMessage(R.string.tips_order_num)
                return
            }
            // A non-numeric amount throws in toLong, and the outer catch only logs it.
            if (num.toLong() > viewModel.getFormatOrderNum()) {
                // 最多可开多少张
                ToastUtil.showMessage(R.string.tips_can_not_order)
                return
            }

            val stopProfit = view!!.findViewById<EditText>(R.id.perpetual_order_stop_profit_et).text.toString().trim()
            val stopLoss = view!!.findViewById<EditText>(R.id.perpetual_order_stop_loss_et).text.toString().trim()

            // check stop profit stop loss
            viewModel.checkOrderStopProfitOrLoss(price, stopProfit, stopLoss) {
                // Drops leading zeros, e.g. "007" becomes "7".
                num = num.toInt().toString()
                // "2" buy and "3" sell are position direction codes used as the positionInfo key
                // suffix, unlike the "0"/"1" order sides in placeAnOrderCallBack.
                val direction: String = if (viewModel.isBuyDirection()) {
                    "2"
                } else {
                    "3"
                }

                var tpb: TransformPositionBean? = null
                try {
                    // The key is the market id with the direction code appended, e.g. id "10" with
                    // isBuyDirection set gives "102". A missing key makes !! throw, which leaves
                    // tpb null, so the order is treated as opening with no existing position.
                    tpb = positionInfo.positionList[positionInfo.maps[GlobalValue.selectMarketId + direction]!!]
                } catch (e: Exception) {

                }
                val isHavePosition = tpb != null

                // Without a position the estimate uses a size and average price of "0".
                val positionImg: String
                val openAvgPrice: String
                if (tpb != null) {
                    positionImg = tpb!!.position
                    openAvgPrice = tpb!!.openAvgPrice
                } else {
                    positionImg = "0"
                    openAvgPrice = "0"
                }
                val pri: String
                // When isLimitType is set the typed price is used. Otherwise the view model's
                // price feeds the estimate and the dialog.
                if (viewModel.isLimitType()) {
                    pri = price
                } else {
                    pri = viewModel.getPrice()
                }
                // estimated liquidation price
                val forceClosePrice = viewModel.getEstimateClosePrice(
                    isHavePosition,
                    pri,
                    openAvgPrice,
                    positionImg,
                    num
                )

                // A market missing from contractValueMap throws in volumemultiple, and the outer
                // catch ends the click with only a log line.
                val data = viewModel.getPlaceAnOrderDialogData(
                    marketId = GlobalValue.selectMarketId,
                    stopProfitPrice = stopProfit,
                    stopLossPrice = stopLoss,
                    etPrice = pri,
                    titleUnit = view!!.findViewById<TextView>(R.id.perpetual_market_name).text.toString().trim(),
                    num = num,
                    volumemultiple = PriceDecimalsUtil.contractValueMap[GlobalValue.selectMarketId]!!.toString().toDouble(),
                    estimateStrongEvaluation = forceClosePrice
                )


                // Account preferences keyed by clientId. When there are none (guest, empty id or
                // nothing stored) the confirmation dialog is always shown; otherwise its order
                // flag decides.
                val showSecondaryConfirmationOrder2 =
                    GlobalValue.loginBean?.clientId?.takeIf { it.isNotEmpty() }?.let {
                        Preferences.getPreferences(it)
                    }
                if (showSecondaryConfirmationOrder2 == null) {
                    // The value passed on is the close price, which the dialog shows as its market
                    // price.
                    val preferencesBean = viewModel.close
                    showSecondaryConfirmationOrder(
                        true,
                        data,
                        isHavePosition,
                        preferencesBean,
                        pri,
                        num,
                        stopProfit,
                        stopLoss
                    )
                } else {
                    showSecondaryConfirmationOrder(
                        showSecondaryConfirmationOrder2.order,
                        data,
                        isHavePosition,
                        viewModel.close,
                        pri,
                        num,
                        stopProfit,
                        stopLoss
                    )
                }

            }

        } catch (e: Exception) {
            Timber.d("")
        }

    }

    /**
     * 显示二次确认订单对话框
     *
     * @param isShowDialog true：显示，false：不显示
     */
    private fun showSecondaryConfirmationOrder(
        isShowDialog: Boolean,
        data: PlaceAnOrderDialog.PlaceAnOrderDialogData,
        isHavePosition: Boolean,
        close: String,
        etPrice: String,
        num: String,
        stopProfit: String,
        stopLoss: String
    ) {
        // The dialog's confirm passes its own profit and loss values. A true isToggle saves order
        // = false, so the next orderBtnClick skips the dialog and calls placeAnOrderCallBack
        // directly.
        if (isShowDialog) {
            val dialog = PlaceAnOrderDialog.newInstance(data, isHavePosition)
            placeAnOrderDialog = dialog
            dialog.setOnClickListener({
                placeAnOrderDialog = null
            }, { profit, loss, isToggle ->
                placeAnOrderCallBack(etPrice, num, profit, loss)
                val clientId = GlobalValue.loginBean?.clientId
                if (!clientId.isNullOrEmpty()) {
                    val showSecondaryConfirmationOrder = Preferences.getPreferences(clientId)
                    if (showSecondaryConfirmationOrder != null) {
                        showSecondaryConfirmationOrder.order = !isToggle
                        Preferences.setPreferences(clientId, showSecondaryConfirmationOrder)
                    }
                }
            })
            // The market price is only set on the dialog when a real close is known.
            if (close.isNotEmpty() && close != viewModel.DEFAULT_PRICE) {
                dialog.setMarketPrice(close)
            }
            dialog.show(childFragmentManager)
        } else {
            placeAnOrderCallBack(etPrice, num, stopProfit, stopLoss)
        }
    }

    //下单
    private fun placeAnOrderCallBack(etPrice: String, num: String, stopProfit: String, stopLoss: String) {


        // Without an open dialog the keyboard is hidden and the host's progress shown; with one
        // showing, the progress appears on the dialog.
        if (placeAnOrderDialog == null) {
            UIUtil.hideKeyboard(activity, view!!.findViewById<EditText>(R.id.perpetual_order_num_et))
            progressShow()
        } else {
            placeAnOrderDialog?.dialog?.let {
                if (it.isShowing) {
                    placeAnOrderDialog?.progressShow()
                }
            }
        }



        val type: String
        val pri: String
        // Limit orders send the typed price with type "2"; market orders send price "0.0" with
        // type "5".
        if (viewModel.isLimitType()) {
            pri = etPrice
            type = "2"
        } else {
            pri = "0.0"
            type = "5"
        }
        // Order sides here are "0" buy and "1" sell.
        val direction: String = if (viewModel.isBuyDirection()) {
            "0"
        } else {
            "1"
        }

        // The "0" flag marks an opening order; cpConfirmClick sends "1" for closing.
        perpetualTradeViewModel.sendPerpetualOrder(
            GlobalValue.selectMarketId,
            direction,
            pri,
            type,
            num,
            "0",
            stopProfit,
            stopLoss,
            true
        )
    }
    /**
     * Opens the stop-profit entry dialog for one position row.
     */
    private fun stopPriceBtn(tpb: TransformPositionBean) {
        try {
            // Free amount = position size minus profitOrderUsedPosition, floored at 0: 10 − 4
            // gives 6, 3 − 5 gives 0. The size is truncated, so "10.0" counts as 10.
            var position = (tpb.position.toDouble().toInt() - tpb.profitOrderUsedPosition).toString()
            try {
                if (position.toInt() < 0) {
                    position = "0"
                }
            } catch (e: Exception) {
            }
            var lastPrice = "--"
            try {
                // Latest close from the markets socket map, "--" when the market is not there.
                val transformMarketBean = SocketUtil.marketsInfo.marketMap[tpb.instrumentId]
                if (transformMarketBean != null) {
                    lastPrice = transformMarketBean.close ?: lastPrice
                }
            } catch (e: Exception) {

            }
            // The bean carries the market, false for stop-profit, formatted open and liquidation
            // prices, the free and total amounts, and the direction.
            val bean = StopProfitOrLossDialogNew.StopProfitOrLossBean(
                tpb.instrumentId,
                false,
                PriceDecimalsUtil.getFormatDecimals(tpb.instrumentId, tpb.openAvgPrice),
                PriceDecimalsUtil.getFormatDecimals(tpb.instrumentId, tpb.forceClosePrice),
                position,
                tpb.position.toDouble().toInt().toString(),
                tpb.direction
            )
            val dialog = StopProfitOrLossDialogNew()
            dialog.arguments = Bundle().apply {
                putSerializable(StopProfitOrLossDialogNew.STOP_PROFIT_OR_LOSS_BEAN, bean)
            }
            dialog.setNewForceClosePrice(tpb.forceClosePrice)
            dialog.setPrice(lastPrice)
            spolDialog = dialog
            dialog.show(childFragmentManager)
            // Confirm sends side "0" for direction "2" and "1" otherwise; a market trigger (isMar)
            // sends trigger type "2" with volume "0", else "1" with the chosen volume.
            dialog.setOnClickListener(
                { price, isMar, volume ->
                    spolConfirmClick(
                        tpb.instrumentId,
                        price,
                        "",
                        if (tpb.direction == "2") "0" else "1",
                        if (isMar) "2" else "1",
                        if (isMar) "0" else volume,
                        "1"
                    )
                }, {
                spolDialog = null
            }
            )
        } catch (e: Exception) {

        }


    }

    /**
     * 修改强平价格刷新
     */
    private fun updataForceClosePrice(positions: ArrayList<TransformPositionBean>) {
        // Only while the entry dialog shows: finds the position with the dialog's market and
        // direction and pushes its liquidation price when non-empty; the first match wins.
        spolDialog?.let {
            if (it.dialog != null && it.dialog!!.isShowing) {
                it.bean?.let { stopBean ->
                    positions.filter { position ->
                        position.instrumentId == stopBean.marketId && position.direction == stopBean.direction
                    }.let { newList ->
                        try {
                            if (newList.isNotEmpty()) {
                                newList[0].forceClosePrice?.let { newP ->
                                    if (newP.isNullOrEmpty().not())
                                        it.setNewForceClosePrice(newP)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 止损设置
     */
    private fun stopLossBtn(tpb: TransformPositionBean) {
        // Same flow as stopPriceBtn for stop-loss: the free amount uses lossOrderUsedPosition, the
        // price goes in the stop-loss slot and triggerOrderType is "2". This dialog gets no
        // liquidation price before it shows.
        try {
            var lossPosition =
                (tpb.position.toDouble().toInt() - tpb.lossOrderUsedPosition).toString()
            try {
                if (lossPosition.toInt() < 0) {
                    lossPosition = "0"
                }
            } catch (e: Exception) {

            }
            var close = "--"
            try {
                SocketUtil.marketsInfo.marketMap[tpb.instrumentId]?.let {
                    if (it.close != null) close = it.close!!
                }
            } catch (e: Exception) {
            }
            val stopBean = StopProfitOrLossDialogNew.StopProfitOrLossBean(
                tpb.instrumentId, true,
                PriceDecimalsUtil.getFormatDecimals(tpb.instrumentId, tpb.openAvgPrice),
                PriceDecimalsUtil.getFormatDecimals(tpb.instrumentId, tpb.forceClosePrice),
                lossPosition, tpb.position.toDouble().toInt().toString(), tpb.direction
            )
            spolDialog = StopProfitOrLossDialogNew().also {
                val bundle = Bundle()
                bundle.putSerializable(StopProfitOrLossDialogNew.STOP_PROFIT_OR_LOSS_BEAN, stopBean)
                it.arguments = bundle
                it.setPrice(close)
            }
            spolDialog?.let {
                // Listeners are attached after show, as in stopPriceBtn.
                it.show(childFragmentManager)
                // 止损设置确认
                it.setOnClickListener({ p, isMarketPrice, v ->
                    spolConfirmClick(
                        tpb.instrumentId, "", p,
                        if (tpb.direction == "2") "0" else "1",
                        if (isMarketPrice) "2" else "1",
                        if (isMarketPrice) "0" else v,
                        "2"
                    )
                }, { spolDialog = null })
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 一键平仓
     */
    private fun closePositionBtn(position: TransformPositionBean) {
        // eveningUp, truncated to an integer, is the closable amount; 0 (e.g. "0.6" truncated)
        // stops with a toast.
        try {
            //数量为 0 不可平仓
            val sellPosition = position.eveningUp.toDouble().toInt()
            if (sellPosition == 0) {
                ToastUtil.showMessage(R.string.tips_close_position_zero)
                return
            }

            val mb = SocketUtil.marketsInfo.marketMap[position.instrumentId]
            // Close is "--" when the market is not in the socket map.
            val close = mb?.close ?: "--"

            // Only direction "3" is short; every other value closes as long.
            val isShort = position.direction == "3"
            // The bean carries side, market, formatted open price, total size, closable amount and
            // close price.
            val positionBean = ClosePositionDialog.ClosePositionBean(
                isShort, position.instrumentId,
                PriceDecimalsUtil.getFormatDecimals(position.instrumentId, position.openAvgPrice),
                position.position.toDouble().toInt().toString(), sellPosition.toString(), close
            )
            cpDialog = ClosePositionDialog().also {
                val bundle = Bundle()
                bundle.putSerializable(ClosePositionDialog.CLOSE_POSITION_BEAN, positionBean)
                it.arguments = bundle
            }
            cpDialog?.setNewFloatingPL(position.floatingPL)
            cpDialog?.let {
                // Sets the floating profit and loss again through the position child, only if that
                // child is added.
                checkFragments(0) { fragment ->
                    if (fragment.isAdded) it.setNewFloatingPL(position.floatingPL)
                }
                it.show(childFragmentManager)
                /** 仓位点击事件 */
                it.setOnClickListener(
                    ClosePositionConfirmHandler(positionBean, this, position),
                    ClosePositionDismissAction(positionBean, this, position)
                )
            }
        } catch (e: Exception) {
            ToastUtil.showMessage(R.string.errorMessageSomethingWrong)
        }
    }

    /**
     * 调节杠杆倍数
     */
    private fun itemOrderLeverageClick(tpb: TransformPositionBean) {
        try {
            // Refused while any current order exists on the same market.
            if (currentOrderInfo.currentOrderList.any { it.instrumentId == tpb.instrumentId }) {
                ToastUtil.showMessage(getString(R.string.tips_have_order_not_close))
            } else {
                val lever = tpb.lever
                // Uses the market's own maximum from mapMaxLeverage, falling back to the form's
                // maximum.
                val orderLeverageMax =
                    PriceDecimalsUtil.mapMaxLeverage[tpb.instrumentId] ?: viewModel.orderLeverageMax
                orderLeverageLayoutClick(true, tpb.instrumentId, orderLeverageMax, lever.toInt())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 止盈止损
     */
    private fun sposllAddClick(tpb: TransformPositionBean, isStopProfit: Boolean) {
        // Closes the list dialog before the entry dialog opens.
        sposllDialog?.dismiss()
        if (isStopProfit) stopPriceBtn(tpb) else stopLossBtn(tpb)
    }

    /**
     * 止盈设置
     */
    private fun itemStopProfitSeting(
        tpb: TransformPositionBean,
        stopOrderResp: ArrayList<SposllBean>
    ) {
        sposllDialog = StopProfitOrStopLossListDialog.newInstance(
            true,
            tpb.instrumentId, stopOrderResp
        ).also {
            it.show(childFragmentManager)
            // Callbacks in order: add (stop-profit entry), cancel all with "1", cancel one as
            // stop-profit (isCancelLoss false), then dismiss clearing the reference.
            it.setOnClickListener({
                sposllAddClick(tpb, true)
            }, {
                sposllCancelAll(tpb.instrumentId, tpb.direction, "1")
            }, { itemBean ->
                sposllItemCancel(itemBean, false)
            }) { sposllDialog = null }
        }
    }

    /**
     * 止损列表
     */
    private fun itemStopLossSeting(
        tpb: TransformPositionBean,
        stopOrderResp: ArrayList<SposllBean>
    ) {
        sposllDialog = StopProfitOrStopLossListDialog.newInstance(
            false,
            tpb.instrumentId, stopOrderResp
        ).also {
            it.show(childFragmentManager)
            // Same as the stop-profit list, with "2" for cancel all and isCancelLoss true for a
            // single item.
            it.setOnClickListener({
                sposllAddClick(tpb, false)
            }, {
                sposllCancelAll(tpb.instrumentId, tpb.direction, "2")
            }, { itemBean ->
                sposllItemCancel(itemBean, true)
            }) { sposllDialog = null }
        }
    }

    /**
     * socket订阅
     */
    private fun setSocketListener(isSet: Boolean) {
        if (isSet) {
            // Builds one list of feeds, all tagged PERPETUAL_TAG, and sends it in one
            // SocketUtil.subscribe; account feeds are added only when logged in.
            val list = ArrayList<SocketUtil.Info>()
            subscribeSidebarInfo(list)
            subscribeEntrustInfo(list)
            subscribeFundingRateInfo(list)
            if (GlobalValue.isLogin) {
                subscribeStopOrderInfo(list)
                subscribeAssetInfoInfo(list)
                subscribeMyPositionData(list)
                subscribeCurrentOrderData(list)
            }
            SocketUtil.subscribe(list)

            // Also fetches an order book snapshot into entrustInfo.
            perpetualTradeViewModel.getEntrust { askListList, bidListList ->
                entrustInfo.add(askListList, bidListList)
            }
        } else {
            // Unsubscribing removes every feed and detaches every observer, whether logged in or
            // not.
            SocketUtil.unSubscribe(
                SocketUtil.PERPETUAL_TAG, SocketUtil.POSITION,
                SocketUtil.MARKETS, SocketUtil.ENTRUST, SocketUtil.ASSET,
                SocketUtil.ORDER, SocketUtil.FUNDING_RATE, SocketUtil.STOP_ORDER
            )
            entrustInfo.unObserve()
            assetInfo.unObserve()
            positionInfo.unObserve()
            currentOrderInfo.unObserve()
            stopOrderInfo.unObserve()
            fundingRate.unObserve()
            SocketUtil.marketsInfo.unObserve()
        }
    }

    /**
     * 订阅资金费率信息
     */
    private fun subscribeFundingRateInfo(list: ArrayList<SocketUtil.Info>) {
        list.add(SocketUtil.Info(SocketUtil.FUNDING_RATE,fundingRate, SocketUtil.PERPETUAL_TAG))
        // Socket funding updates restart the countdown just like the request result.
        fundingRate.observe(this){
            try {
                setFundingRate(it)
            }catch (e:Exception){}
        }
    }

    /**
     * 订阅盘口深度
     */
    private fun subscribeEntrustInfo(list: ArrayList<SocketUtil.Info>) {
        list.add(SocketUtil.Info(SocketUtil.ENTRUST, entrustInfo, SocketUtil.PERPETUAL_TAG))
        // Order book rows go to the view with bids first; the view model gets the first bid's
        // price and the last ask's price. An empty list throws and that update is dropped.
        entrustInfo.observe { askList, bidList ->
            try {
                view!!.findViewById<HandicapView>(R.id.new_handicapview)?.setHandicapData(bidList, askList)
                viewModel.setBidAndAksPrice(bidList[0].price!!, askList[askList.size - 1].price!!)
            }catch (e:Exception){}
        }
    }

    /**
     * 订阅止盈止损单
     */
    private fun subscribeStopOrderInfo(list: ArrayList<SocketUtil.Info>) {
        // 止盈止损监听
        list.add(SocketUtil.Info(SocketUtil.STOP_ORDER, stopOrderInfo, SocketUtil.PERPETUAL_TAG))
        stopOrderInfo.observe(this) {
            try {
                val fragments = fragments
                // Updates the stop-order page and the third tab count, keeping the order count
                // shown.
                if (fragments.size == 3) {
                    (fragments[2] as StopProfitAndStopLossFragment).setData(it)
                    view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.apply {
                        updataWidgetXAndY(tabTextTwoNum, it.size)
                    }
                }
            }catch (e:Exception){
                Timber.d("")
            }
        }
    }

    /**
     * 订阅资产信息
     */
    private fun subscribeAssetInfoInfo(arrayList: ArrayList<SocketUtil.Info>) {
        arrayList.add(SocketUtil.Info(SocketUtil.ASSET,assetInfo,SocketUtil.PERPETUAL_TAG))
        assetInfo.observe(this){
            // Available balance is taken from every asset update, leverage only from the selected
            // market's.
            viewModel.setMAvailable(it.available)
            if (it.instrumentId == GlobalValue.selectMarketId){
                viewModel.setOrderLeverage(it.lever.toDouble().toInt())
            }
        }
    }

    /**
     * 订阅我的仓位信息socket
     */
    private fun subscribeMyPositionData(arrayList: ArrayList<SocketUtil.Info>) {
        arrayList.add(SocketUtil.Info(SocketUtil.POSITION, positionInfo, SocketUtil.PERPETUAL_TAG))
        // The first callback gets the full position list, the second one changed position; both
        // refresh an open entry dialog's liquidation price and the position child.
        positionInfo.observe(this, { data ->
            // 全量仓位处理
            updataForceClosePrice(data)
            checkFragments(0, MyPositionFullAction(data))
        }) {
            // 处理仓位更新
            if (spolDialog != null) {
                // Wraps the single position in a list so updataForceClosePrice can filter it.
                val arrayList = ArrayList<TransformPositionBean>()
                arrayList.add(it)
                updataForceClosePrice(arrayList)
            }
            // 处理仓位页面更新
            checkFragments(0, MyPositionItemAction(it))
        }
    }

    /**
     * 调用Fragment
     */
    fun checkFragments(index: Int, foo: (Fragment) -> Unit) {
        try {
            // Runs foo on the child at index; an out-of-range index or any exception in foo, such
            // as a failed cast, is swallowed.
            val fragment = fragments[index]
            foo(fragment)
        }catch (e:Exception){}
    }

    /**
     * 订阅我的当前委托socket
     */
    private fun subscribeCurrentOrderData(arrayList: ArrayList<SocketUtil.Info>) {
        arrayList.add(SocketUtil.Info(SocketUtil.ORDER,currentOrderInfo, SocketUtil.PERPETUAL_TAG))
        currentOrderInfo.observe(this){
            try {
                // The second tab count takes the order list size, keeping the third count shown.
                view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.apply {
                    updataWidgetXAndY(it.size, tabTextThreeNum)
                }
                checkFragments(1, CurrentOrderDataAction(it))
            }catch (e:Exception){}
        }
    }

    /**
     * 订阅侧边栏数据
     */
    private fun subscribeSidebarInfo(arrayList: ArrayList<SocketUtil.Info>) {
        arrayList.add(SocketUtil.Info(SocketUtil.MARKETS,SocketUtil.marketsInfo,SocketUtil.PERPETUAL_TAG))
        val marketsInfo = SocketUtil.marketsInfo
        // Empties the market cache before subscribing.
        marketsInfo.clearClqTrades()
        marketsInfo.clearMarketMap()
        // The first callback refreshes open dialogs and the picker from the full list; the second
        // uses only its first entry, when that is the selected market or "--".
        SocketUtil.marketsInfo.observe(this,{
            try {
                // 更新止盈止损价格
                updataSpolDialogData()
                updataCpDialogData()
                updataSidebarDialog(it)
            }catch (e:Exception){}
        }) {
                    val bean = it[0]
                    if (bean.marketId == GlobalValue.selectMarketId || bean.marketId == "--"){
                        // 更新杠杆倍数
                        bean.maxLeverage?.let {
                            try {
                                // A non-numeric maximum leverage is ignored.
                                viewModel.orderLeverageMax = it.toInt()
                            }catch (e:Exception){}
                        }
                        // Any null field on the bean throws here; the exception is not caught
                        // inside this callback.
                        viewModel.setItemInfo(bean.close!!, bean.high!!, bean.low!!, bean.firePrice!!, bean.indexPrice!!, bean.colorShow!!, bean.lowerLimitPrice!!, bean.upperLimitPrice!!)

                        // 设置涨跌幅
                        view!!.findViewById<TextViewTypeface>(R.id.perpetual_market_percentage)?.let { typeface ->
                            // 处理市场价格波动比例空值
                            if (bean.rate.isNullOrEmpty() || bean.rate == "--") {
                                // A missing rate shows as "0.00".
                                bean.rate = "0.00"
                            }
                            // Negative rates show as they are in colorNegative, zero in the
                            // theme's black, positive with a "+" in colorPositive, e.g. 1.5 gives
                            // "+1.5%".
                            val color = if (bean.rate!!.toDouble() < 0){
                                typeface.text = "${bean.rate!!}%"
                                R.color.colorNegative
                            } else if (bean.rate!!.toDouble() == 0.0){
                                typeface.text = "${bean.rate!!}%"
                                if (GlobalValue.isNight!!) R.color.text_000000_night else R.color.text_000000
                            } else {
                                typeface.text = "+${bean.rate!!}%"
                                R.color.colorPositive
                            }
                            typeface.textColor(color)
                        }
                    }
                }
        getHomeList()
    }

    /**
     * 更新止盈止损窗口的价格数据
     */
    private fun updataSpolDialogData(){
        // Only while the entry dialog shows; a null close throws, and the caller's try drops the
        // update.
        spolDialog?.apply {
            if (dialog?.isShowing == true){
                bean?.let {
                    val bean = SocketUtil.marketsInfo.marketMap[it.marketId]
                    bean?.let {
                        val close = bean.close
                        setPrice(close!!)
                    }
                }
            }
        }
    }

    /**
     * 更新平仓窗口的数据
     */
    private fun updataCpDialogData(){
        // Pushes the close of the dialog's market when one is known.
        cpDialog?.apply {
            if (dialog?.isShowing == true){
                bean?.let {
                    val bean = SocketUtil.marketsInfo.marketMap[it.marketId]
                    bean?.let {
                        bean.close?.let { it -> updateClose(it) }
                    }
                }
            }
        }
    }

    /**
     * 更新侧边栏市场窗口
     */
    private fun updataSidebarDialog(list: ArrayList<TransformMarketBean>){
        // The cache is replaced on every call, whether or not the picker is showing.
        sidebarDialog?.let {
            if (it.dialog?.isShowing == true){
                it.setData(list)
                it.setNoNetLayoutIsShow()
            }
        }
        sidebarInfo.clear()
        sidebarInfo.addAll(list)
    }

    /**
     * 选择市场
     */
    private fun selectMarketClick(){
        // Builds the picker only when none is held.
        if(sidebarDialog == null){
            sidebarDialog = SidebarDialog()
            try {
                // 列表为空或不是永续市场时，用默认市场数据重新填充
                val isPerp = sidebarInfo.size > 0 && sidebarInfo[0].marketId!!.contains("PERP")
                // An empty cache, or one whose first market is not a PERP one, is refilled with
                // one defaultClqBean per entry in mapPriceDecimals.
                if(!isPerp){
                    sidebarInfo.clear()
                    (0 until PriceDecimalsUtil.mapPriceDecimals.size).forEach { _ -> sidebarInfo.add(SocketUtil.marketsInfo.defaultClqBean) }
                }
                sidebarDialog?.setData(sidebarInfo)
            }catch (e:Exception){}
        }
        if(sidebarDialog != null){
            // The first callback clears the picker reference; the second handles a selection and
            // resets leverage to -1 for any selection, even one that is then ignored.
            sidebarDialog?.setClickListener({
                sidebarDialog = null
            }, { data, _ ->
                viewModel.setOrderLeverage(-1)
                // The new market's close may fill the limit price field again.
                isFirstSetLastPriceEt = true
                data?.let {
                    val marketId = data.marketId
                    if(marketId != null && marketId.contains("PERP")){
                        // Stops pending handler work, including the old market's countdown.
                        mHandler?.removeCallbacksAndMessages(null)
                        PriceDecimalsUtil.mapMaxLeverage[marketId]?.let {
                            viewModel.orderLeverageMax = it
                        }

                        if(GlobalValue.selectMarketId != marketId)
                           // The saved amount is reset only when the market actually changes; "0"
                           // later shows as an empty field.
                           GlobalValue.orderNum = "0"
                        // Order matters: the old subscriptions go before
                        // GlobalValue.selectMarketId changes, and setSocketListener(true)
                        // subscribes after the form is cleared.
                        setSocketListener(false)
                        resetOrdeNum()
                        requireView().findViewById<TextView>(R.id.perpetual_market_name).text = marketId.replace("PERP", "")
                        GlobalValue.selectMarketId = marketId
                        if(!GlobalValue.isLogin){
                            // Guests take the table defaults; logged-in users get leverage from
                            // the asset updates.
                            initLever()
                        }
                        viewModel.clear()
                        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setText("")
                        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).setText("")
                        requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar).setProgress(0)
                        setNoInfo(false)
                        setSocketListener(true)
                        listUpdate()


                        // Cleared so a failed funding request cannot restart the old market's
                        // countdown.
                        totalCircleSeconds = 0L
                        fundingRate()
                    }
                }
            })
            sidebarDialog?.isNight = GlobalValue.isNight!!
            sidebarDialog?.show(childFragmentManager,GlobalValue.point.x)
            getHomeList()
        }
    }

    /**
     * 改变订单类型时间
     */
    private fun orderTypeLayoutClick(){

        // Position 0 (limit) re-arms isFirstSetLastPriceEt and calls updataLastPriceEtText before
        // setOrderType, so that call reads the type active before the choice.
        SingleChoiceDialog.newInstance("",
                dataSource,
                object : SingleChoiceDialog.OnSelectedListener{
                    override fun selected(position: Int) {
                        if(position == 0){
                            isFirstSetLastPriceEt = true
                            updataLastPriceEtText()
                        }
                        viewModel.setOrderType(position == 0)
                    }
                }).show(childFragmentManager)
    }

    /**
     * 设置完杠杆之后 更改主界面UI显示
     */
    private fun setOrderLever(){
        // -1 shows "--"; any other value e.g. 20 shows "20X".
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_order_leverage_num)?.setText(if(viewModel.orderLever == -1) "--" else "${viewModel.orderLever}X")
    }


    /**
     * 修改tab选中的颜色
     */
    private fun initSinkColor(){
        requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.changeColor()
    }


    /**
     * Recolours the seek bar, icon and order button for the current side and day/night theme,
     * writes the side to GlobalValue.tradePosition, clears both stop fields and enables the side
     * buttons. Guests keep the blue sign-in button.
     */
    fun setBuyOrSell(){
        if(viewModel.isBuyDirection()){
            var thumb_drawable: Int
            var progress_drawable: Int
            var color: Int
            var defaultColor: Int
            var textColor: Int
            if(GlobalValue.isNight!!){
                thumb_drawable = R.mipmap.thumb_drawable_green_night
                progress_drawable = R.mipmap.seek_bar_selector_marks_green_night
                color = R.color.colorGreen
                defaultColor = R.color.line_ebeef5_night
                textColor = Color.parseColor("#887D8BA8")
            }else{
                thumb_drawable = R.mipmap.thumb_drawable_green
                progress_drawable = R.mipmap.seek_bar_selector_marks_green
                color = R.color.colorGreen
                defaultColor = R.color.line_ebeef5
                textColor = Color.parseColor("#99000000")
            }
            requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)!!
                    .changeColor(thumb_drawable,
                            progress_drawable,
                            color,
                            defaultColor,
                            textColor)

            requireView().findViewById<ImageView>(R.id.perpetual_order_icon_and_iv)?.setBackgroundResource(R.mipmap.icon_and_green)
            if (GlobalValue.isLogin) {
                requireView().findViewById<Button>(R.id.perpetual_order_btn)!!.setBackgroundResource(R.mipmap.btn_background_green)
                requireView().findViewById<Button>(R.id.perpetual_order_btn).setText(getString(R.string.label_buy_open_in))
            }
            GlobalValue.tradePosition = TRADE_POSITION_BUY
        }else{
            var thumb_drawable: Int
            var progress_drawable: Int
            var color: Int
            var defaultColor: Int
            var textColor: Int
            if(GlobalValue.isNight!!){
                thumb_drawable = R.mipmap.thumb_drawable_red_night
                progress_drawable = R.mipmap.seek_bar_selector_marks_red_night
                color = R.color.color_D75E5E
                defaultColor = R.color.line_ebeef5_night
                textColor = Color.parseColor("#887D8BA8")
            }else{
                thumb_drawable = R.mipmap.thumb_drawable_red
                progress_drawable = R.mipmap.seek_bar_selector_marks_red
                color = R.color.color_D75E5E
                defaultColor = R.color.line_ebeef5
                textColor = Color.parseColor("#99000000")
            }
            requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)!!
                    .changeColor(thumb_drawable,
                            progress_drawable,
                            color,
                            defaultColor,
                            textColor)

            requireView().findViewById<ImageView>(R.id.perpetual_order_icon_and_iv)?.setBackgroundResource(R.mipmap.icon_and_red)
            if (GlobalValue.isLogin) {
                requireView().findViewById<Button>(R.id.perpetual_order_btn).setBackgroundResource(R.mipmap.btn_background_red)
                requireView().findViewById<Button>(R.id.perpetual_order_btn).setText(getString(R.string.label_sell_open_out))
            }
            GlobalValue.tradePosition = TRADE_POSITION_SELL
        }
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setText("")
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).setText("")
        setBuyAndSellState(viewModel.isBuyDirection())
        setBuyAndSellIsClick(true)
    }

    /**
     * 设置最大 最小 成交价
     */
    private fun setItemInfo(){
        // Runs on itemInfoUpdate; every figure shows "--" while it is still DEFAULT_PRICE, and the
        // limit price field may then take the close.
        setBuyMaxPrice()
        setSellMinPrice()
        setClose()
        setFirePrice()

        requireView().findViewById<HandicapView>(R.id.new_handicapview)?.setCloseAndFirePrice(
                if(viewModel.close == viewModel.DEFAULT_PRICE) "--" else viewModel.close
                , if(viewModel.indexPrice == viewModel.DEFAULT_PRICE) "--" else viewModel.indexPrice
                , if(viewModel.colorShow == viewModel.DEFAULT_PRICE) "--" else viewModel.colorShow)
        updataLastPriceEtText()
    }

    private fun updataLastPriceEtText(){

        // Market orders leave the field alone; a limit order also overwrites placeOrderPrice with
        // the close.
        if(isFirstSetLastPriceEt){
            if (viewModel.isLimitType()) {
                viewModel.placeOrderPrice = viewModel.close
                if(viewModel.placeOrderPrice != "--"){
                    isFirstSetLastPriceEt = false
                }
                lastPriceEtSetText(viewModel.placeOrderPrice)
            }
        }
    }

    /**
     * 设置可用余额
     */
    private fun setAvailableChanged(){
        // DEFAULT_PRICE shows as "--".
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_clear_currency)?.setText(if(viewModel.available == viewModel.DEFAULT_PRICE) "--" else "${viewModel.available}")
    }

    /**
     * 设置标记价格
     */
    private fun setFirePrice(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_stamp_price).setText(if(viewModel.firePrice == viewModel.DEFAULT_PRICE) "--" else viewModel.firePrice)
    }

    /**
     * 设置现价
     */
    private fun setClose(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_market_price).setText(if(viewModel.close == viewModel.DEFAULT_PRICE) "--" else viewModel.close)
    }

    /**
     * 设置可卖最小价格
     */
    private fun setSellMinPrice(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_sell_min_price).setText(if(viewModel.lowerLimitPrice == viewModel.DEFAULT_PRICE) "--" else viewModel.lowerLimitPrice)
    }

    /**
     * 设置可买最大价格
     */
    private fun setBuyMaxPrice(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_buy_max_price).setText(if(viewModel.uperLimitPirce == viewModel.DEFAULT_PRICE) "--" else viewModel.uperLimitPirce)
    }

    private fun setBtcAndUsdtChanged(){
        // E.g. usdt 15000 on "BTCUSDTPERP" gives "≈", the btc value formatted to btcAccuracy
        // places, then "BTC(15000USDT)"; the view is only written when the text changes.
        val textStr = if(viewModel.btc == viewModel.DEFAULT_PRICE) DEFAULT_BTC_AND_USDT else "≈" + (formatDecimalNoComma(viewModel.btc, viewModel.btcAccuracy))+getBiName()+"(" + viewModel.usdt  + "USDT)"
        if(textStr != viewModel.orderAboutProfit){
            viewModel.orderAboutProfit = textStr
            requireView().findViewById<TextView>(R.id.perpetual_order_about_profit).setText(viewModel.orderAboutProfit)
        }

        // The commission line is refreshed on the same update.
        commissionCostSetText(viewModel.commissionCost)
    }

    /**
     * 显示订单类型
     */
    private fun setOrderTypeChanged(){
        // Limit orders prefill the bid for buys and the ask for sells (DEFAULT_PRICE falls back to
        // close in lastPriceEtSetText) and show the unit label; market orders show the placeholder
        // text.
        if(viewModel.isLimitType()){
            // The field is editable only for limit orders.
            lastPriceEtSetText(if(viewModel.isBuyDirection())viewModel.bidPrice else viewModel.askPrice)
            requireView().findViewById<TextView>(R.id.perpetual_lastPrice_company)!!.visibility = View.VISIBLE
        }else{
            lastPriceEtSetText(DEFAULT_LASTPRICE_MARKET)
            requireView().findViewById<TextView>(R.id.perpetual_lastPrice_company)!!.visibility = View.GONE
        }
        requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).isEnabled = viewModel.isLimitType()
        // Index 0 of dataSource is the label for isLimitType being true, and index 1 is the label
        // for false.
        requireView().findViewById<EditText>(R.id.perpetual_order_type_name).setText(dataSource[if(viewModel.isLimitType())0 else 1])
    }

    private fun setOrderNumChanged(){
        // E.g. orderNum "120" shows "120" plus a space and the sheet label; DEFAULT_PRICE shows
        // "--".
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_may_order_num).setText(if(viewModel.orderNum == viewModel.DEFAULT_PRICE) "--" else viewModel.orderNum + " "+getString(R.string.label_sheet))
    }


    /**
     * 获取所有的信息并刷新
     */
    private fun listUpdate() {
        // Closes dialogs whose data is about to change, then runs the four fetches, each skipped
        // for guests.
        cpDialog?.dismiss()
        placeAnOrderDialog?.dismiss()
        getAsset() //获取资产
        getCurrentPositionData() //持仓
        getCurrentOrderData()
        getStopProfitAndStopLossData()//获取当前交易者自定义的止盈止损
    }

    // 重置数量
    private fun resetOrdeNum(){
        // Empties the amount field, which reports DEFAULT_PRICE through the amount watcher.
        orderNumSetText("")
    }

    /**
     * 清除持仓UI
     */
    private fun clearPositionDataUpdata() {
        // Empties the positionInfo cache.
        positionInfo.clearData()
    }

    private fun initUpdateListener() {
        // Registered once, with this fragment as lifecycle owner, on both view models' flags; most
        // carry a Boolean and act only when it is true.
        perpetualTradeViewModel.apply {

            // Both progress flags end in the host activity's progress.
            showOrDismisProgressUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    progressDialogShow()
                } else {
                    progressDialogDismis()
                }
            }
            progressUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    progressShow()
                } else {
                    progressDismis()
                }
            }

            viewModel.placeOrderNumUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    orderNumSetText(viewModel.placeOrderNum)
                }
            }
            // A requested rate restarts the countdown, the same as a socket update.
            fundingRate.observe(this@PerpetualTradeFragment) {
                it?.let {
                    setFundingRate(it)
                }
            }

            // On a failed funding request the countdown restarts from the full period when one is
            // known.
            fundingRateErrorUpdate.observe(this@PerpetualTradeFragment) {
                if (it && this@PerpetualTradeFragment.totalCircleSeconds > 0L) {
                    this@PerpetualTradeFragment.fundingRateOldIntervalTime = 0L
                    fundingRateDateFormat(this@PerpetualTradeFragment.totalCircleSeconds)
                }
            }

            //获取止盈/止损的触发订单数据成功通知 请求未成功不进行UI操作
            stopOrdersByInstrumentSuccessUpdate.observe(this@PerpetualTradeFragment) {
                // Acts only on success with a trigger type and a stored position.
                if (!it || perpetualTradeViewModel.triggerOrderType.isEmpty()) return@observe
                val tpb = perpetualTradeViewModel.tpb ?: return@observe
                // "1" handles stop-profit and "2" stop-loss: with existing orders the list dialog
                // opens, otherwise the entry dialog.
                when (perpetualTradeViewModel.triggerOrderType) {
                    //1 为止盈，2 为止损
                    "1" -> {
                        if (perpetualTradeViewModel.stopOrderResp.size > 0) {
                            itemStopProfitSeting(tpb, perpetualTradeViewModel.stopOrderResp)
                        } else {
                            stopPriceBtn(tpb)
                        }

                    }
                    "2" -> {
                        if (perpetualTradeViewModel.stopOrderResp.size > 0) {
                            itemStopLossSeting(tpb, perpetualTradeViewModel.stopOrderResp)
                        } else {
                            stopLossBtn(tpb)
                        }
                    }
                }
            }

            // Moves the seek bar to the percentage computed by the view model.
            viewModel.placeOrderNumProgressUpdate.observe(this@PerpetualTradeFragment) {
                if (it) view!!.findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)
                    ?.setProgress(viewModel.placeOrderNumSeekBarProgress)
            }

            // Each viewModel flag redraws its own part: leverage, side, market figures, balance,
            // estimate, order type and the order amount limit.
            viewModel.leverUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setOrderLever()
                }
            }
            viewModel.directionUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setBuyOrSell()
                }
            }
            viewModel.itemInfoUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setItemInfo()
                }
            }
            viewModel.availableUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setAvailableChanged()
                }
            }
            viewModel.btcAndUsdtUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setBtcAndUsdtChanged()
                }
            }
            viewModel.orderTypeUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setOrderTypeChanged()
                }
            }
            viewModel.orderNumUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setOrderNumChanged()
                }
            }
            perpetualTradeViewModel.listUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    listUpdate()
                }
            }
            perpetualTradeViewModel.placeAnOrderSuccessUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    //下单成功清空一切
                    placeAnOrderDialog?.dismiss()
                    orderNumSetText("")
                    clearStopProfitAndStopLossEt()
                }
            }
            perpetualTradeViewModel.clearPositionDataUpdata.observe(this@PerpetualTradeFragment) {
                if (it) {
                    clearPositionDataUpdata()
                }
            }

            // Takes the leverage confirmed by the request side.
            perpetualTradeViewModel.leverageUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    viewModel.setOrderLeverage(perpetualTradeViewModel.newOrderLever.toInt())
                }
            }
            perpetualTradeViewModel.leverageDismisDialogUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setingLeverDialog?.dismiss()
                }
            }
            perpetualTradeViewModel.assetUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    // Leverage and balance from the asset request; a non-numeric lever is ignored.
                    perpetualTradeViewModel.userAssetsNew?.apply {
                        try {
                            viewModel.setOrderLeverage(lever.toDouble().toInt())
                            viewModel.setMAvailable(available)
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            perpetualTradeViewModel.stopOrderRevokedUpdate.observe(this@PerpetualTradeFragment) {
                if (it) sposllDialog?.dismiss()
            }
            perpetualTradeViewModel.stopOrderAppliedUpdate.observe(this@PerpetualTradeFragment) {
                if (it) spolDialog?.dismiss()
            }
            // true shows progress on every open dialog; false hides it there and on the host
            // activity.
            perpetualTradeViewModel.newDialogProgressUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    sposllDialog?.progressShow()
                    spolDialog?.progressShow()
                    cpDialog?.progressShow()
                    placeAnOrderDialog?.progressShow()
                    setingLeverDialog?.progressShow()
                } else {
                    spolDialog?.progressDismis()
                    cpDialog?.progressDismis()
                    sposllDialog?.progressDismis()
                    placeAnOrderDialog?.progressDismis()
                    setingLeverDialog?.progressDismis()
                    progressDismis()
                }
            }

            perpetualTradeViewModel.positionListsNewUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    // A null list empties the position child; otherwise the list is fed into
                    // positionInfo, the object observed in subscribeMyPositionData.
                    val positionListsNew = perpetualTradeViewModel.positionListsNew?.positionsList
                    if (positionListsNew == null) {
                        checkFragments(0) { fragment ->
                            (fragment as MyPositionFragment).marketFullCall(ArrayList())
                        }
                    } else {
                        positionInfo.resetData(positionListsNew)
                    }
                } else {
                    try {
                        checkFragments(0) { fragment ->
                            (fragment as MyPositionFragment).marketFullCall(ArrayList())
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            perpetualTradeViewModel.orderRespListsNewUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    val orderList = perpetualTradeViewModel.orderRespListsNew?.ordersList
                    if (orderList == null) {
                        checkFragments(1) { fragment ->
                            (fragment as CurrentOrderFragment).setData(arrayListOf())
                        }
                    } else {
                        // The second tab count takes the order list size before the list goes into
                        // currentOrderInfo.
                        if (perpetualTradeViewModel.orderRespListsNew != null) {
                            perpetualTradeViewModel.orderRespListsNew?.ordersList?.let {
                                view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)
                                    ?.updataWidgetXAndY(
                                        it.size,
                                        view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)
                                            .tabTextThreeNum
                                    )
                                // currentOrderInfo is the object observed in
                                // subscribeCurrentOrderData.
                                currentOrderInfo.resetData(it)
                            }
                        }
                    }
                } else {
                    try {
                        checkFragments(1) { fragment ->
                            (fragment as CurrentOrderFragment).setData(arrayListOf())
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            perpetualTradeViewModel.stopProfitAndStopLossUpdate.observe(this@PerpetualTradeFragment) {
                if (it) setStopProfitAndStopLossFragmentData()
            }

        }
    }

    /**
     * The third tab count takes the stop order list size; the child gets the list and the selected
     * market.
     */
    private fun setStopProfitAndStopLossFragmentData() {
        try {
            view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.updataWidgetXAndY(
                view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)
                    .tabTextTwoNum,
                perpetualTradeViewModel.stopOrderRespList.size
            )
            checkFragments(2) {
                (it as StopProfitAndStopLossFragment).apply {
                    setData(this@PerpetualTradeFragment.perpetualTradeViewModel.stopOrderRespList)
                    setSelectMarketId(GlobalValue.selectMarketId, false)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Registers the host with NetStateReceiver and adds an observer. A disconnect empties the
     * child lists and shows the no-network tip.
     */
    private fun netListener() {
        activity?.apply {
            val netReceiver = NetStateReceiver
            netReceiver.registerNetworkStateReceiver(this)
            netListener = object : NetChangeObserver {
                override fun onNetDisConnect() {
                    setFragmentNotData()
                    sidebarDialog?.setNoNetLayoutIsShow()
                    setNewNetState(NetTipsView.netNot)
                }

                override fun onNetConnected(type: GlobalValue.NetType) {
                    // Reconnects only act while resumed, and run onResume again only when the last
                    // resume was more than 5 s ago.
                    if (pageState == 1) {
                        if (System.currentTimeMillis() - callResumeTime > 5000) {
                            this@PerpetualTradeFragment.onResume()
                        }
                        sidebarDialog?.setNoNetLayoutIsShow()
                        setNewNetState(NetTipsView.netNormal)
                    }
                }
            }.also {
                netReceiver.registerObserver(it)
            }
        }
    }

    /**
     * Removes only the observer added in netListener.
     */
    private fun removeNetListener() {
        activity?.apply {
            netListener?.apply {
                NetStateReceiver.removeRegisterObserver(this)
            }
        }
    }

    // Listeners are registered under this fragment's hash code
    private fun removeNetWeakListener() {
        SocketUtil.removeNetWeakListener(hashCode().toString())
        SocketUtil.removeNetNormalListener(hashCode().toString())
    }

    /**
     * Empties all three child lists, e.g. after a disconnect.
     */
    private fun setFragmentNotData() {
        try {
            checkFragments(0, MyPositionFullAction(arrayListOf()))
            checkFragments(1) { (it as CurrentOrderFragment).setData(arrayListOf()) }
            checkFragments(2) { (it as StopProfitAndStopLossFragment).setData(arrayListOf()) }
        } catch (e: Exception) {

        }
    }

    /**
     * Opens market detail for the selected market with REQUEST_INSTRUMENT_DETAIL; internal, so
     * other code in this module can call it.
     */
    internal fun toKLineActivity() {
        val intent = Intent(context, MarketDetailActivity::class.java)
        intent.putExtra("EXTRA_MARKET_ID", GlobalValue.selectMarketId)
        startActivityForResult(intent, ActivityRequestCodeConfig.REQUEST_INSTRUMENT_DETAIL)
    }

    internal fun toCalculatorActivity() {
        // Opens the calculator for the selected market.
        val intent = Intent(context, CalculatorActivity::class.java)
        intent.putExtra("EXTRA_MARKET_ID", GlobalValue.selectMarketId)
        startActivity(intent)
    }

    internal fun toInstrumentAccountActivity() {
        // GlobalValue.checkLogin picks between the sign-in action and the open action; exceptions
        // are ignored.
        try {
            GlobalValue.checkLogin(ToInstrumentAccountSignInAction(this), ToInstrumentAccountOpenAction(this))
        } catch (e: Exception) {

        }
    }

    private fun toTransfer() {
        // Same login check as the account screen, with the transfer actions.
        GlobalValue.checkLogin(ToTransferSignInAction(this), ToTransferOpenAction(this))
    }

    /**
     * 获取资金费率
     */
    private fun fundingRate() {
        // The result arrives through fundingRate or fundingRateErrorUpdate in initUpdateListener.
        perpetualTradeViewModel.fundingRate()
    }

    /**
     * Socket data holders built by provider objects on first use; setSocketListener registers them
     * and detaches their observers.
     */
    private val assetInfo: AssetInfo by lazy(AssetInfoProvider)

    private val currentOrderInfo: CurrentOrderInfo by lazy(CurrentOrderInfoProvider)

    private val entrustInfo: EntrustInfo by lazy(EntrustInfoProvider)

    /**
     * Filled by initFragments in the order position, current order, stop-profit/stop-loss.
     */
    private val fragments: ArrayList<Fragment> by lazy(FragmentListProvider)

    private val fundingRate: FundingRateInfo by lazy(FundingRateInfoProvider)

    private val positionInfo: PositionInfo by lazy(PositionInfoFactory)

    private val stopOrderInfo: StopOrderInfo by lazy(StopOrderInfoFactory)

    private fun screenData(isShowAll: Boolean) {

    }

    private fun setPositionFirePrice() {

    }

    /**
     * Switches the given view's background between the blue focused border and the grey default.
     */
    class MOnFocusChangeListener(val layout: View) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            layout.setBackgroundResource(if (hasFocus) R.drawable.background_line_blue else R.drawable.background_edit_grey)
        }
    }
}
