/*
 * Runs a bottom dialog for closing a trading position, either at market price or at a limit price,
 * for a quantity capped by the closable amount in a ClosePositionBean passed through the arguments
 * bundle. Setup happens in onActivityCreated: fill the labels, build the quantity ratio buttons
 * and the two tabs, disable confirm, then attach the listeners. After that, editing the quantity,
 * pressing a ratio button or switching tabs re-checks the confirm button and recomputes the
 * estimated profit or loss from the bean, the contract value map and the entered figures. The
 * confirm tap hands price, a price-type code and quantity to the callback set by
 * setOnClickListener, unless progressShow has marked a request as pending. A decor-view layout
 * listener watches the visible frame height and shrinks the scroll area while the soft keyboard
 * covers the dialog.
 */
package com.zenbeto.ngdes.dialogs

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.PriceTextWatcheTool
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.TextViewTypeface

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.math.abs

import timber.log.Timber

class ClosePositionDialog : BaseGravityDialogNew() {
    private var rootLayout: LinearLayout? = null

    /**
     * Set just before a ratio button writes the quantity field, so the next quantity watcher pass
     * skips setButState once and keeps the tapped button highlighted.
     */
    private var butcChange = false
    /**
     * Updated only by the global layout listener; keyboardIsShowChanged reads it to choose between
     * shrinking and restoring the scroll area.
     */
    private var keyboardIsShowing = false
    private var dismisCall: (() -> Unit)? = null
    /**
     * Visible frame height captured once when the layout listener is installed; later frame
     * heights are compared against it to detect the keyboard.
     */
    private var windowHeight: Int = 0
    /**
     * Recorded on the first keyboard appearance only and reused for every later show.
     */
    private var keyboardHeight: Int = 0
    /**
     * Scroll view height taken on the first keyboard change and used as the height to restore when
     * the keyboard hides.
     */
    private var cpSvHeight: Int = 0
    /**
     * Mirror of the quantity field text, written by the quantity watcher and read by checkBtnStatr
     * and setButState.
     */
    private var num: String = ""
    /**
     * Ratio button currently highlighted, or null; calculationPositionNum maps it to a fraction.
     */
    private var butDefault: TextView? = null
    private val butList: ArrayList<TextView> = ArrayList()
    /**
     * True while the market tab is active; the price field then holds a label instead of a number.
     */
    private var isMarket = false
    var bean: ClosePositionBean? = null
    /**
     * Latest floating profit text, kept so init can show a value that arrived before the view
     * existed.
     */
    private var floatingPL = ""

    private var isTouchSeekBarChange = false
    private var newProgress = 0F

    private var listener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var mView: View? = null

    private var progressIsShowing = false
    private var confirmClick: ((price: String, type: String, num: String) -> Unit)? = null

    companion object {
        val CLOSE_POSITION_BEAN = "CLOSE_POSITION_BEAN"
    }

    /**
     * The bean must be present whenever arguments exist, since a missing entry fails the cast to
     * the non-null type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bean = it.getSerializable(CLOSE_POSITION_BEAN) as ClosePositionBean
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_close_position_dialog_layout, container, false)
        rootLayout = view as LinearLayout
        return view
    }

    /**
     * Order matters: views are filled and the tabs built before any listener is attached, so the
     * text set by initTab reaches neither the tab listener nor the price watcher.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
        initTab()
        setBtnIsState(false)
        initWidgetListener()
        keyboardIsShowListener()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The layout listener is removed from the decor view before the dismiss callback runs, so it
     * cannot fire against a destroyed dialog.
     */
    override fun onDestroy() {
        mView?.apply {
            viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
        dismisCall?.invoke()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The dialog is dismissed whenever the host pauses.
        dismiss()
    }

    /**
     * 键盘有改变
     */
    internal fun keyboardIsShowChanged() {
        // The first call records the scroll view's natural height before any change is made to it.
        if (cpSvHeight == 0) {
            val sv = requireView().findViewById<ScrollView>(R.id.cp_sv)
            cpSvHeight = sv.height
        }
        val sv = requireView().findViewById<ScrollView>(R.id.cp_sv)
        sv?.apply {
            try {
                val params = layoutParams
                if (keyboardIsShowing) {
                    // Space left above the keyboard; when the dialog is taller, the scroll view
                    // shrinks by the overflow. Example: window 2000, keyboard 800 gives 1200; a
                    // 1500 root with a 900 scroll view gives 900 - 300 = 600.
                    val r = windowHeight - keyboardHeight
                    val nowHeight = rootLayout!!.height
                    if (nowHeight < r) {
                        params.height = params.height
                    } else {
                        params.height = cpSvHeight - (nowHeight - r)
                    }
                    Timber.d("")
                } else {
                    params.height = cpSvHeight
                    Timber.d("")
                }
                layoutParams = params
            } catch (e: Exception) {
                Timber.d("")

            }
        }
    }

    /**
     * 软键盘显示监听器 显示后弹窗自适应键盘高度
     */
    private fun keyboardIsShowListener() {
        // The listener goes on the host activity's decor view because that is where the visible
        // frame shrinks when the keyboard opens.
        mView = (context as Activity)?.window?.decorView
        mView?.apply {
            val r = Rect()
            getWindowVisibleDisplayFrame(r)
            windowHeight = r.height()
            listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val r = Rect()
                    getWindowVisibleDisplayFrame(r)
                    //当前frame高度
                    val h = r.height()
                    // Any visible frame height other than the one captured at setup counts as the
                    // keyboard showing; work is done only when that state flips.
                    if (windowHeight > 0 && h > 0) {
                        // 未进入或退出软件盘设置
                        val isVisible = windowHeight != h
                        if (keyboardIsShowing != isVisible) {
                            keyboardIsShowing = isVisible
                            // 弹出键盘，计算键盘高度
                            if (isVisible && keyboardHeight == 0) {
                                keyboardHeight = windowHeight - h
                            }
                            Timber.d("asdfrtrwe   keyboardIsShowing = " + keyboardIsShowing + " ")
                            keyboardIsShowChanged()
                        }
                    }
                }
            }
            viewTreeObserver?.addOnGlobalLayoutListener(listener)
        }
    }

    /**
     * 检测确认按钮状态
     */
    private fun checkBtnStatr() {
        // The quantity must parse as an integer above zero; in market mode the price check passes
        // without reading the field, which then holds a label.
        val num = num.isNotEmpty() && num.toInt() > 0
        val price = requireView().findViewById<EditText>(R.id.cp_price_et).text.toString().trim()
        val price2 = isMarket || (price.isNotEmpty() && price.toDouble() > 0)
        setBtnIsState(num && price2)
    }

    /**
     * 初始化视窗监听器
     */
    private fun initWidgetListener() {

        requireView().findViewById<LinearLayout>(R.id.root_layout).onClick {}
        requireView().findViewById<TextView>(R.id.cp_cancel_btn).onTap {
            dismiss()
        }
        // Market orders send price "0.0" with type "5"; limit orders send the typed price with
        // type "2".
        requireView().findViewById<Button>(R.id.cp_confirm_btn).onTap {
            // check price num
            var order_price_type = ""
            val price = if (isMarket) {
                order_price_type = "5"
                "0.0"
            } else {
                order_price_type = "2"
                requireView().findViewById<EditText>(R.id.cp_price_et).text.toString().trim()
            }
            val num = requireView().findViewById<EditText>(R.id.cp_num_et).text.toString().trim()
            if (price.isEmpty()) {
                ToastUtil.showMessage(R.string.tips_price)
                return@onTap
            }
            if (num.isEmpty()) {
                ToastUtil.showMessage(R.string.tips_num)
                return@onTap
            }

            // While progressShow is in effect, a second tap only shows a toast, so one request
            // runs at a time.
            checkProgress {
                confirmClick?.invoke(price, order_price_type, num)
            }

        }
        //监听价格框
        requireView().findViewById<EditText>(R.id.cp_price_et).onFocusChangeListener = MOnFocusChangeListener(requireView().findViewById<RelativeLayout>(R.id.cp_price_et_layout))
        //监听数量框
        requireView().findViewById<EditText>(R.id.cp_num_et).onFocusChangeListener = MOnFocusChangeListener(requireView().findViewById<RelativeLayout>(R.id.cp_num_et_layout))

        //监听切换
        requireView().findViewById<TabLayout>(R.id.cp_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // The tab is recognised by its text containing the market closing label, as
                    // built in initTab.
                    it.text?.let {
                        tabStype(it.contains(getString(R.string.market_closing)))
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        //检测限价格式
        bean?.let {
            // The price watcher is attached only when a bean exists, since it needs the market id.
            requireView().findViewById<EditText>(R.id.cp_price_et).addTextChangedListener(PriceTextWatcheTool(requireView().findViewById<EditText>(R.id.cp_price_et), it.marketId) {
                // check btn stat
                checkBtnStatr()
            })
        }

        //监听数量
        requireView().findViewById<EditText>(R.id.cp_num_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Besides clamping, each pass updates the confirm button, the progress percentage and
            // the ratio highlight.
            override fun afterTextChanged(s: Editable?) {
                try {
                    if (bean == null) return
                    num = requireView().findViewById<EditText>(R.id.cp_num_et).text.toString()
                    // Clamps the typed quantity to canCloseNum. setTextKeepState fires this
                    // watcher again with the clamped text, so this pass returns early. Non-numeric
                    // text throws in BigDecimal and is swallowed by the catch below.
                    if (num.isNotEmpty() && BigDecimal(num) > BigDecimal(bean!!.canCloseNum)) {
                        requireView().findViewById<EditText>(R.id.cp_num_et).setTextKeepState(bean!!.canCloseNum)
                        return
                    }
                    // check btn stat
                    checkBtnStatr()
                    // set but stat
                    var progressNum = 0f

                    if (num.isEmpty()) {
                        progressNum = 0f
                    } else {
                        val position_max = BigDecimal(num)
                        val max = BigDecimal(bean!!.canCloseNum)
                        // Percentage of the closable amount, rounded up at 8 decimals. Example: 3
                        // of 7 gives 0.42857143 × 100 = 42.857143.
                        progressNum = position_max.divide(max, 8, RoundingMode.UP).multiply(BigDecimal("100")).toFloat()
                    }
                    // A pass flagged by isTouchSeekBarChange consumes the flag and leaves
                    // newProgress unchanged.
                    if (isTouchSeekBarChange) {
                        isTouchSeekBarChange = false
                    } else {
                        if (newProgress != progressNum && !isTouchSeekBarChange) {
                            newProgress = progressNum
                        }
                    }
                    if (butcChange) {
                        butcChange = false
                    } else {
                        setButState()
                    }

                } catch (e: Exception) {
                }
            }

        })
    }

    /**
     * 界面初始化
     */
    private fun init() {
        //方向
        bean?.let {
            // The title text depends on the position direction in the bean.
            requireView().findViewById<TextView>(R.id.cp_title_tv).text = getString(if (it.isSell) R.string.label_sell_close_sell else R.string.label_buy_close_buy)

            //合约
            requireView().findViewById<TextView>(R.id.cp_title_market).text = it.marketId.replace("PERP", "")

            //开仓均价
            requireView().findViewById<TextViewTypeface>(R.id.cp_average_opening_price).text = "${it.averageOpeningPrice}"

            //仓位数量
            requireView().findViewById<TextView>(R.id.cp_position_num).text = "${it.positionsNum}${getString(R.string.label_sheet)}"

            //可平数量
            requireView().findViewById<TextView>(R.id.cp_average_quantity_num).text = "${it.canCloseNum}${getString(R.string.label_sheet)}"

            //标记价格
            requireView().findViewById<TextViewTypeface>(R.id.cp_market_price).text = it.close
        }
        //浮动盈亏
        if (floatingPL.isNotEmpty()) {

            requireView().findViewById<TextViewTypeface>(R.id.cp_float_profit).text = floatingPL
        }

        // The ratio buttons are collected here; each call adds five more entries to butList, so it
        // runs once per view.
        initBut()
    }

    /**
     * 初始化tab
     */
    private fun initTab() {
        val tab = requireView().findViewById<TabLayout>(R.id.cp_tab_layout).newTab()
        val tab2 = requireView().findViewById<TabLayout>(R.id.cp_tab_layout).newTab()
        tab.text = getString(R.string.market_closing)
        tab2.text = getString(R.string.fixed_price_closing)
        requireView().findViewById<TabLayout>(R.id.cp_tab_layout).addTab(tab)
        requireView().findViewById<TabLayout>(R.id.cp_tab_layout).addTab(tab2)

        // Market closing is the first tab and the starting mode, applied directly because the tab
        // listener is not attached yet.
        tabStype(true)

    }
    /**
     * 初始化五个按钮的监听器
     */
    private fun initBut() {
        butList.add(requireView().findViewById<TextView>(R.id.spol_but1))
        butList.add(requireView().findViewById<TextView>(R.id.spol_but2))
        butList.add(requireView().findViewById<TextView>(R.id.spol_but3))
        butList.add(requireView().findViewById<TextView>(R.id.spol_but4))
        butList.add(requireView().findViewById<TextView>(R.id.spol_but5))

        // A tap highlights the button, then writes the matching quantity with the cursor at the
        // end, and this write triggers the quantity watcher.
        butList.forEach {
            it.onTap {
                setSelectButState(it)
                val num = calculationPositionNum()
                butcChange = true
                requireView().findViewById<EditText>(R.id.cp_num_et).setText(num)
                requireView().findViewById<EditText>(R.id.cp_num_et).setSelection(num.length)
            }
        }
    }

    /**
     * 计算仓位数量
     */
    internal fun calculationPositionNum(): String {
        val butNum: String = when (butDefault) {
            requireView().findViewById<TextView>(R.id.spol_but1) -> {
                "0.1"
            }
            requireView().findViewById<TextView>(R.id.spol_but2) -> {
                "0.25"
            }
            requireView().findViewById<TextView>(R.id.spol_but3) -> {
                "0.50"
            }
            requireView().findViewById<TextView>(R.id.spol_but4) -> {
                "0.75"
            }
            requireView().findViewById<TextView>(R.id.spol_but5) -> {
                "1"
            }
            else -> ""
        }
        if (butNum.isNotEmpty() && bean != null) {
            // The full button returns canCloseNum unchanged; the other fractions are rounded up.
            return if (butDefault == requireView().findViewById<TextView>(R.id.spol_but5)) {
                bean!!.canCloseNum.toString()
            } else {
                val end = BigDecimal(bean!!.canCloseNum).multiply(BigDecimal(butNum))
                // Adding 0.99 and truncating rounds up any fractional part of at least 0.01.
                // Example: canCloseNum 7 with 0.25 gives 1.75 + 0.99 = 2.74, so 2.
                val integerVal=  end.add(BigDecimal("0.99")).toInt()
                integerVal.toString()
            }
        }
        return ""
    }

    /**
     * 手动设置按钮状态
     * @param but TextView?
     */
    internal fun setSelectButState(but: TextView?) {
        // The previous button goes back to the grey colour for the current day or night theme
        // before the new one turns blue; null only clears the highlight.
        butDefault?.setTextColor(resources.getColor(if(GlobalValue.isNight()!!) R.color.text_909399_night else R.color.text_909399))
        butDefault = null
        but?.let {
            butDefault = it
            it.setTextColor(it.resources.getColor(R.color.colorBlue))

        }
    }

    /**
     * 根据用户输入数量自动设置比例按钮状态
     */
    private fun setButState() {
        if (num.isEmpty()) {
            setSelectButState(null)
        } else {
            bean?.let {
                // Each ratio value is rounded the same way as calculationPositionNum, so a typed
                // quantity matches the string a button would write.
                val but10 = BigDecimal(bean!!.canCloseNum).multiply(BigDecimal("0.1")).add(BigDecimal("0.99")).toInt().toString()
                val but25 = BigDecimal(bean!!.canCloseNum).multiply(BigDecimal("0.25")).add(BigDecimal("0.99")).toInt().toString()
                val but50 = BigDecimal(bean!!.canCloseNum).multiply(BigDecimal("0.50")).add(BigDecimal("0.99")).toInt().toString()
                val but75 = BigDecimal(bean!!.canCloseNum).multiply(BigDecimal("0.75")).add(BigDecimal("0.99")).toInt().toString()

                val but10000 = bean!!.canCloseNum
                // Matching uses exact string equality, and the full button is checked first, so it
                // wins ties. Example: canCloseNum "1" makes every ratio "1", so spol_but5 is
                // highlighted.
                val but: TextView? = when (num) {
                    but10000 -> {
                        requireView().findViewById<TextView>(R.id.spol_but5)
                    }
                    but75 -> {
                        requireView().findViewById<TextView>(R.id.spol_but4)
                    }
                    but50 -> {
                        requireView().findViewById<TextView>(R.id.spol_but3)
                    }
                    but25 -> {
                        requireView().findViewById<TextView>(R.id.spol_but2)
                    }
                    but10 -> {
                        requireView().findViewById<TextView>(R.id.spol_but1)
                    }
                    else -> {
                        null
                    }
                }
                setSelectButState(but)
            }
        }
    }

    /**
     * 设置tab的状态
     * @param stat Boolean true 为市价平仓 false为 限价平仓
     */
    private fun tabStype(stat: Boolean) {
        // In market mode the price field is disabled and shows the best market price label; limit
        // mode clears it for input. Both paths then re-check the confirm button.
        isMarket = stat
        if (stat) {
            requireView().findViewById<TextView>(R.id.cp_price_et_unit).visibility = View.INVISIBLE
            requireView().findViewById<EditText>(R.id.cp_price_et).setText(getString(R.string.label_best_market_price))
            requireView().findViewById<EditText>(R.id.cp_price_et).isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.cp_price_et_unit).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.cp_price_et).setText("")
            requireView().findViewById<EditText>(R.id.cp_price_et).isEnabled = true
        }
        checkBtnStatr()
    }

    /**
     * show loading progress
     */
    fun progressShow() {
        // This flag is what checkProgress reads; the loading image replaces the confirm button's
        // text, and the button stays disabled until progressDismis.
        progressIsShowing = true
        requireView().findViewById<ImageView>(R.id.cp_loading_iv)?.run {
            Glide.with(this).load(R.drawable.btn_progress).into(this)
            this.visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.cp_confirm_btn)?.run {
            this.isEnabled = false
        }
        requireView().findViewById<Button>(R.id.cp_confirm_btn)?.run {
            text = ""
        }
    }

    /*
     * dismis loading progress
     */
    fun progressDismis() {
        // Reverses progressShow: hides the loader, re-enables confirm, restores its OK text and
        // clears the pending flag.
        requireView().findViewById<ImageView>(R.id.cp_loading_iv).run {
            if (this != null) {
                this.visibility = View.GONE
            }
        }
        requireView().findViewById<Button>(R.id.cp_confirm_btn)?.run {
            this.isEnabled = true
        }
        requireView().findViewById<Button>(R.id.cp_confirm_btn)?.run {
            text = getString(R.string.ok)
        }
        progressIsShowing = false
    }

    /**
     * check progress and run foo
     * @param foo Function0<Unit>
     */
    internal fun checkProgress(foo: () -> Unit) {
        if (progressIsShowing) {
            ToastUtil.showMessage(getString(R.string.tips_progressing))
        } else {
            foo()
        }
    }

    /**
     * 设置确认按钮状态
     * @param stat Boolean
     */
    private fun setBtnIsState(stat: Boolean) {
        // The selected state is always set opposite to the enabled state, and the estimate is
        // refreshed on every call.
        if (stat) {
            requireView().findViewById<Button>(R.id.cp_confirm_btn).isEnabled = true
            requireView().findViewById<Button>(R.id.cp_confirm_btn).isSelected = false
        } else {
            requireView().findViewById<Button>(R.id.cp_confirm_btn).isEnabled = false
            requireView().findViewById<Button>(R.id.cp_confirm_btn).isSelected = true
        }
        setTips(stat)
    }

    private fun setTips(stat: Boolean) {

        val price = requireView().findViewById<EditText>(R.id.cp_price_et).text.toString().trim()
        val num = requireView().findViewById<EditText>(R.id.cp_num_et).text.toString().trim()
        var tips = "--"
        // The estimate is computed only when both fields have text and confirm is enabled;
        // otherwise a zero amount is shown. A result of zero falls into the loss label branch, and
        // the amount is shown as an absolute value with 4 decimals.
        requireView().findViewById<TextView>(R.id.cp_tips).text = if (price.isNotEmpty() && num.isNotEmpty() && stat) {
            try {
                var result = calculation(price, num)
                if (result != "--") {
                    result = if (result.toDouble() > 0) {
                        requireView().findViewById<TextView>(R.id.cp_tips_name).text = getString(R.string.label_estimate, getString(R.string.label_profit2))
                        " ${abs(result.toDouble()).toString().formatDecimalNoComma(4)} USDT"
                    } else {
                        requireView().findViewById<TextView>(R.id.cp_tips_name).text = getString(R.string.label_estimate, getString(R.string.label_loss))
                        " ${abs(result.toDouble()).toString().formatDecimalNoComma(4)} USDT"
                    }
                }
                // If calculation returned "--", that text is shown unchanged and the label keeps
                // its last value.
                tips = result
            } catch (e: Exception) {
            }
            tips
        } else
            " 0.0000 USDT"

        Timber.d("")
    }

    /**
     * Returns profit or loss as a plain decimal string, or "--" when there is no bean, no contract
     * value for the market, or a number fails to parse.
     */
    private fun calculation(price: String, num: String): String {
        return try {
            bean?.run {
                // Market mode uses the bean's mark price as the exit price because the price field
                // holds a label. A sell position earns when the exit is below the average opening
                // price; a buy position earns when it is above.
                val p = if (isMarket) {
                    if (isSell) {
                        BigDecimal(averageOpeningPrice).subtract(BigDecimal(close)).toPlainString()
                    } else {
                        BigDecimal(close).subtract(BigDecimal(averageOpeningPrice)).toPlainString()
                    }
                } else {
                    if (isSell) {
                        BigDecimal(averageOpeningPrice).subtract(BigDecimal(price)).toPlainString()
                    } else {
                        BigDecimal(price).subtract(BigDecimal(averageOpeningPrice)).toPlainString()
                    }
                }

                // The price difference is multiplied by the market's contract value and the
                // quantity. Example: buy, average 100, exit 110, contract value 0.01, quantity 5
                // gives 10 × 0.01 × 5 = 0.5.
                PriceDecimalsUtil.contractValueMap[this.marketId]?.let { value ->
                    BigDecimal(p).multiply(BigDecimal(value.toString()))
                            .multiply(BigDecimal(num)).toPlainString()
                } ?: "--"
            } ?:  "--"
        } catch (e: Exception) {
            "--"
        }
    }

    /**
     * Without this call, confirm taps and destruction invoke nothing.
     */
    fun setOnClickListener(confirmClick: (price: String, type: String, num: String) -> Unit, dismisCall: () -> Unit) {
        this.dismisCall = dismisCall
        this.confirmClick = confirmClick
    }

    /**
     * 收到信息修改浮动盈亏
     * @param floatingPL String
     */
    fun setNewFloatingPL(floatingPL: String) {
        // The value is stored before the view is touched, so one that arrives before the view
        // exists is shown later by init.
        this.floatingPL = floatingPL
        view?.findViewById<TextViewTypeface>(R.id.cp_float_profit)?.run {
            text = floatingPL
        }
    }

    /**
     * 更新标记价格
     * @param close String
     */
    fun updateClose(close: String) {
        // Changing bean.close also changes the market-mode estimate the next time setTips runs; an
        // unchanged value does nothing.
        bean?.also { it ->
            if (it.close != close) {
                it.close = close
                requireView().findViewById<TextViewTypeface>(R.id.cp_market_price)?.run {
                    text = close
                }
            }
        }
    }

    /**
     * Swaps the background of the input's wrapping layout between the blue focused outline and the
     * grey idle one.
     */
    class MOnFocusChangeListener(val layout: RelativeLayout) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            layout.setBackgroundResource(if (hasFocus) {
                R.drawable.background_line_blue
            } else
                R.drawable.background_edit_grey)
        }
    }

    /**
     * All numeric fields are strings parsed by BigDecimal where used; canCloseNum is also compared
     * as text with the quantity field, and close is mutable so updateClose can refresh it.
     */
    class ClosePositionBean(val isSell: Boolean,
                            val marketId: String,
                            val averageOpeningPrice: String,
                            val positionsNum: String,
                            val canCloseNum: String,
                            var close: String
                            ) : Serializable

}
