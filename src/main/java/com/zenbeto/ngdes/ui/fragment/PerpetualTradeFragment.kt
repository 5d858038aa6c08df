package com.zenbeto.ngdes.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.network.netState.NetChangeObserver
import com.zenbeto.ngdes.base.BaseActivity
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.dialogs.ClosePositionDialog
import com.zenbeto.ngdes.dialogs.PlaceAnOrderDialog
import com.zenbeto.ngdes.dialogs.SecondaryConfirmationDialog
import com.zenbeto.ngdes.dialogs.SetingLeverDialog
import com.zenbeto.ngdes.dialogs.SidebarDialog
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.dialogs.StopProfitOrLossDialogNew
import com.zenbeto.ngdes.dialogs.StopProfitOrStopLossListDialog
import com.zenbeto.ngdes.model.NewPerpetualTradeViewModel
import com.zenbeto.ngdes.model.PerpetualTradeViewModel
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.views.MTabLayout
import com.zenbeto.ngdes.views.NetTipsView
import com.zenbeto.ngdes.views.PerpetualTradeScrollView
import com.zenbeto.ngdes.views.TextViewTypeface
import com.zenbeto.ngdes.views.handicapView.HandicapView
import com.zenbeto.ngdes.views.seekBar.MSeekBar
import java.math.BigDecimal
import java.math.RoundingMode
import timber.log.Timber

class PerpetualTradeFragment : Fragment() {
    private val INIT_RESUME = 1

    private val FUNDING_RATE_UPDATE = 2

    private var cpDialog: ClosePositionDialog? = null
    private var fundingRateOldIntervalTime: Long = 0
    private var isTouchSeekBarChange = false
    private var mUpScrollY = 0
    private var netListener: NetChangeObserver? = null
    private var newProgress = 0
    private var pageState = 0
    private var placeAnOrderDialog: PlaceAnOrderDialog? = null
    private var scDialog: SecondaryConfirmationDialog? = null
    private var setingLeverDialog: SetingLeverDialog? = null
    private var sidebarDialog: SidebarDialog? = null
    private var singleChoiceDialog: SingleChoiceDialog? = null
    private var spolDialog: StopProfitOrLossDialogNew? = null
    private var sposllDialog: StopProfitOrStopLossListDialog? = null
    private var tobLayoutHeight = 0
    private var totalCircleSeconds: Long = 0

    //设置默认显示内容
    private val DEFAULT_BTC_AND_USDT = "≈0"
    private val DEFAULT_LASTPRICE_MARKET: String by lazy { getString(R.string.label_best_market_price) }

    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                INIT_RESUME -> mOnResume()
                // msg.obj must be present and its toString() must parse as a Long. Otherwise
                // toLong() throws inside handleMessage.
                FUNDING_RATE_UPDATE -> fundingRateDateFormat(msg.obj.toString().toLong())
            }
        }
    }

    private var isFirstSetLastPriceEt = true //第一次进入展示当前最佳市场

    /**
     * The list is built in the order limit order, then market order, so positions 0 and 1 keep
     * that meaning.
     */
    private val dataSource: ArrayList<String> by lazy {
        val list = ArrayList<String>()
        list.add(getString(R.string.labelLimitOrder))
        list.add(getString(R.string.label_market_order))
        list
    }

    private var biName = ""

    private var sidebarInfo = ArrayList<TransformMarketBean>()

    val viewModel: PerpetualTradeViewModel by lazy {
        (activity as BaseActivity).getViewModel(this, PerpetualTradeViewModel::class.java)
    }

    private val perpetualTradeViewModel: NewPerpetualTradeViewModel by lazy {
        (activity as BaseActivity).getViewModel(this, NewPerpetualTradeViewModel::class.java)
    }

    /**
     * Returns the prefix before the first "USDT", so "BTCUSDT" gives "BTC". If selectMarketId has
     * no "USDT", indexOf returns -1 and substring throws.
     */
    private fun getBiName(): String {
        val marketId = GlobalValue.selectMarketId
        val index = marketId.indexOf("USDT")
        return GlobalValue.selectMarketId.substring(0, index).toString()
    }

    companion object {
        fun instance(): PerpetualTradeFragment {
            return PerpetualTradeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = View.inflate(
            context,
            R.layout.fragment_perpetual_trade_new, null
        )

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        netListener()
        initUpdateListener()
        initLever()
        // Starts in the no-info state. mOnResume clears it with setNoInfo(false) once the delayed
        // setup runs.
        setNoInfo(true)
        init()
        initViewPager()
    }

    override fun onResume() {
        super.onResume()
        // Records when onResume last ran. The delayed setup follows 300 ms later.
        callResumeTime = System.currentTimeMillis()

        //resume handicapView
        requireView().findViewById<com.zenbeto.ngdes.views.handicapView.HandicapView>(R.id.new_handicapview)

            ?.let {
                it.setResume(true)
            }

        val handlerMessage = Message.obtain()
        handlerMessage.what = INIT_RESUME
        // mOnResume runs 300 ms after onResume through mHandler. onPause clears every pending
        // message, so pausing within that window cancels the deferred setup.
        mHandler?.sendMessageDelayed(handlerMessage, 300)
    }

    private var callResumeTime: Long = 0 //最近一次 onResume 的时间

    private fun mOnResume() {

        initWidgetListener()
        setNoInfo(false)

        requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar).setIsLogin { GlobalValue.isLogin }
        requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.onResume()

        // tradePosition 0 is passed as true and any other value as false.
        viewModel.initOrderDirection(GlobalValue.tradePosition == 0)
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
                    if (requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar) != null) {

                        newProgress = progress
                        // Worked example: orderNum 37 at progress 50 gives 0.5 × 37 = 18.5, plus
                        // 0.5 is 19.0, truncated to 19. At progress 33 it gives 12.21 + 0.5 =
                        // 12.71, which becomes 12. Adding 0.5 before toInt() rounds half up.
                        // viewModel.orderNum must parse as a BigDecimal, and this parse sits
                        // outside the try.
                        val mayOrderNum: String =
                            BigDecimal(viewModel.orderNum).multiply(
                                BigDecimal(BigDecimal(progress).divide(BigDecimal("100"), 8, RoundingMode.UP).toPlainString()))
                                .add(BigDecimal("0.5")).toDouble().toInt().toString() //开启四舍五入
                        try {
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

            requireView().findViewById<TextView>(R.id.perpetual_order_about_profit)
                .apply { visibility = View.VISIBLE }

            handicapsItemClickListener()
            // The scroll listener is set here only when logged in. onPause always clears it.
            setScrollerViewListener()
        } else {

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
        initSinkColor()
        setBuyOrSell()
        setHandicapViewDefaultData()
        orderNumSetText(GlobalValue.orderNum)
        viewModel.placeOrderNumChanged = GlobalValue.orderNum
        listUpdate()
        // Reset on every resume so the price field again shows the best market price first.
        isFirstSetLastPriceEt = true
        setSocketListener(true)
        setNetWeakListener()

        // The values set here are 1 after the delayed resume setup and 2 after onPause.
        pageState = 1

        requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).isFocusable = true
        requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).isFocusableInTouchMode =
            true
        setFragmentsLoginState()
        fundingRate()
        setTabsPageCallBack()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)?.setMWidth(0)
    }

    private fun initLever() {
        val defaultLeverage = SocketUtil.marketsInfo.mapDefaultLeverage[GlobalValue.selectMarketId]
        // A market missing from either map gets -1 as its leverage value instead of null.
        viewModel.orderLeverage = defaultLeverage ?: -1
        val maxLeverage = PriceDecimalsUtil.mapMaxLeverage[GlobalValue.selectMarketId]
        viewModel.orderLeverageMax = maxLeverage ?: -1
    }

    override fun onPause() {
        // The socket listener is detached first, so no socket updates reach the views that the
        // rest of onPause resets.
        setSocketListener(false)

        //pause handicapView
        requireView().findViewById<com.zenbeto.ngdes.views.handicapView.HandicapView>(R.id.new_handicapview)
            ?.apply {
                // Reads element 0 of both pending lists, so neither list may be empty when the
                // fragment pauses.
                setPauseData(
                    entrustInfo.notAskDataAsk[0],
                    entrustInfo.notBidDataAsk[0]
                )
                setResume(false)
            }

        if (mHandler != null) {
            mHandler?.removeCallbacksAndMessages(null)
        }
        requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.onPause()
        pageState = 2

        //保存上次输入的orderNum
        GlobalValue.orderNum = requireView().findViewById<EditText>(R.id.perpetual_order_num_et)?.text.toString().trim()
        requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)?.hide()
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_sell_min_price)?.text =
            "--"
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_buy_max_price)?.text =
            "--"

        requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout)?.setScrollViewListener(null)
        super.onPause()
    }

    override fun onDestroy() {
        Timber.d("LeakCanary    isNull = ${view?.findViewById<HandicapView>(R.id.new_handicapview) == null}")
        removeNetListener()
        removeNetWeakListener()
        view?.findViewById<NetTipsView>(R.id.net_tips_view_ntv)?.onDestroy()
        if (mHandler != null)
            mHandler?.removeCallbacksAndMessages(null)
        // Dropping the handler makes every later mHandler?. call a no-op once the fragment is
        // destroyed.
        mHandler = null
        super.onDestroy()
    }

    fun setDefaultDataHandicapview(foo: (() -> Unit)?) {
        requireView().findViewById<com.zenbeto.ngdes.views.handicapView.HandicapView>(R.id.new_handicapview)
            ?.run {
                // Same rule as in onPause: both lists need at least one element.
                setPauseData(entrustInfo.notAskDataAsk[0], entrustInfo.notBidDataAsk[0])
            }
        // foo runs after the handicap view is reset and may be null.
        foo?.invoke()
    }
}
