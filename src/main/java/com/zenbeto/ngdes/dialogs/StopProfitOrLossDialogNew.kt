/*
 * Shows a bottom-gravity dialog where the user sets a stop-loss or take-profit price and amount
 * for one position, previews the resulting profit or loss, and passes the entry to a
 * caller-supplied callback. A StopProfitOrLossBean read from the arguments supplies the market,
 * prices, quantities and direction. Price and amount edits flow through text watchers into
 * setTipsShow and setTips, which compute the preview, and into setBtnIsState, which gates the
 * confirm button. Two tabs switch between a partial amount, typed or picked with five fraction
 * buttons, and the whole position. The host pushes live market and force-close prices in through
 * setPrice and setNewForceClosePrice, and drives the loading state with progressShow and
 * progressDismis.
 */
package com.zenbeto.ngdes.dialogs

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.PriceTextWatcheTool
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.views.TextViewTypeface

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.android.synthetic.main.dialog_stop_profit_or_stop_loss_list_new_layout.*

import timber.log.Timber

class StopProfitOrLossDialogNew : BaseGravityDialogNew() {
    /**
     * Placeholder shown in every tip slot until both price and amount are filled; setTips compares
     * its inputNum against this value to choose between computing an amount and showing the
     * placeholder.
     */
    private val defaultPrice = "--"
    /**
     * Amount as a percentage of positionNum, updated by the amount watcher; for example 5 of 20
     * gives 25.0.
     */
    private var newProgress = 0f
    private var isTouchSeekBarChange = false
    /**
     * Set through setOnClickListener and invoked by confirmClick with the price, the
     * whole-position flag and the amount; nothing happens if it is unset.
     */
    private var confirmClick: ((price: String, isAll: Boolean, sheetNum: String) -> Unit)? = null
    /**
     * Invoked from onDestroy, so the caller hears about every teardown, including the dismiss that
     * onPause forces.
     */
    private var sposllDismisCall: (() -> Unit)? = null


    /**
     * Latest market price, kept current by setPrice; checkPrice compares the entered price against
     * it with !!.
     */
    var close: String? = null
    /**
     * Last value reported by the price watcher; the amount watcher reuses it so the preview
     * follows edits to either field.
     */
    private var price = ""
    /**
     * Last accepted amount text; setButState and setTipsShow read it, and an empty value clears
     * the fraction highlight.
     */
    private var inputNum = ""

    /**
     * The fraction button currently shown blue, or null; calculationPositionNum maps it to a
     * multiplier.
     */
    private var butDefault: TextView? = null
    private val butList = mutableListOf<TextView>()

    var bean: StopProfitOrLossBean? = null
    /**
     * True while the whole-position tab is selected; the amount field is then disabled and the
     * fraction buttons ignore taps.
     */
    internal var isAll = false

    /**
     * Set by progressShow and cleared by progressDismis; while true, checkProgress blocks further
     * confirms.
     */
    private var progressIsShowing = false

    /**
     * Partial amount saved when switching to the whole-position tab, and put back into the field
     * when switching away.
     */
    var spolEtNum = ""

    /**
     * These two flags gate the confirm button: it is enabled only when both are false.
     */
    var numIsEmpty = true
    var priceIsEmpty = true


    /**
     * Reads the bean from the arguments; later setup uses it with ?. except initTab, which
     * requires it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bean = it.getSerializable(STOP_PROFIT_OR_LOSS_BEAN) as StopProfitOrLossBean
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_stop_profit_or_stop_loss_list_new_layout, container, false)
    }

    /**
     * initTab runs before initWidgetListener adds the tab listener, so adding the first tab does
     * not run the selection handler; the handler only fires on later tab changes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
        initTab()
        setTips(defaultPrice, defaultPrice, defaultPrice)
        setBtnIsState(false)
        initWidgetListener()

        spol_add_btn.onTap { confirmClick() }
        // A no-op click handler makes the root layout consume taps on the dialog body.
        spol_root_layout.onClick { }
        // close may already have been set through setPrice before the view existed, when
        // spol_market_price was still null.
        if (close != null) {
            spol_market_price.text = close!!
        }
    }


    /**
     * Fills the header from the bean, then shows the partial position amount and wires the
     * fraction buttons.
     */
    private fun init() {
        bean?.apply {
            spol_title_tv.text = if (isStopLoss) getString(R.string.seting_stop_loss) else getString(R.string.seting_stop_profit)
            // Removes every "PERP" from marketId before display.
            spol_title_market.text = marketId.replace("PERP", "")
            spol_average_opening_price.text = StringBuilder(averageOpeningPrice).toString()
            spol_strong_flat_price.text = StringBuilder(strongFlatPrice).toString()
        }
        setSpolPositionNum()
        initBut()
    }


    /**
     * The list order matters: setButIsCanClick treats the last entry, spol_but5, as the
     * whole-amount button.
     */
    private fun initBut() {
        butList.add(spol_but1)
        butList.add(spol_but2)
        butList.add(spol_but3)
        butList.add(spol_but4)
        butList.add(spol_but5)

        for (view_ in butList) {
            view_.onTap {
                if (!isAll) {
                    setSelectButState(view_)
                    val d = calculationPositionNum()
                    // Raised before setText so the amount watcher skips setButState for this
                    // change and just clears the flag; the button already highlighted stays as it
                    // is.
                    butcChange = true
                    spol_num_et.setText(d)
                    spol_num_et.setSelection(d.length)
                }
            }
        }
    }


    /**
     * In whole-position mode only the last button, which stands for the full amount, turns blue
     * and the rest go grey; in partial mode all five go grey.
     */
    private fun setButIsCanClick(isAll: Boolean) {
        if (isAll) {
            var i = 0
            for (view_ in butList) {
                if (i == (butList.size - 1))
                    view_.setTextColor(resources.getColor(R.color.colorBlue))
                else
                    view_.setTextColor(resources.getColor(if (GlobalValue.isNight()!!) R.color.text_909399_night else R.color.text_909399))
                i += 1
            }
        } else {
            for (view_ in butList) {
                view_.setTextColor(resources.getColor(if (GlobalValue.isNight()!!) R.color.text_909399_night else R.color.text_909399))
            }
        }

    }


    /**
     * One-shot flag set by a fraction-button tap and cleared by the next run of the amount
     * watcher.
     */
    var butcChange = false


    /**
     * Works backwards from the typed amount to the fraction button whose computed amount matches
     * it exactly as a string, so typing a value a button would produce highlights that button.
     */
    private fun setButState() {
        if (inputNum.isEmpty()) {
            setSelectButState(null)
            return
        }
        bean?.apply {
            // Adding 0.99 and truncating with toInt rounds up any fractional part of at least
            // 0.01: with positionNum 37, 3.7 + 0.99 = 4.69 gives 4, and 9.25 + 0.99 gives 10.
            val pOnePointOne = (BigDecimal(positionNum)
                    .multiply(BigDecimal("0.1"))
                    .add(BigDecimal("0.99"))).toInt().toString()
            val pOnePointTwo = (BigDecimal(positionNum)
                    .multiply(BigDecimal("0.25"))
                    .add(BigDecimal("0.99"))).toInt().toString()
            val pOnePointThree = (BigDecimal(positionNum)
                    .multiply(BigDecimal("0.50"))
                    .add(BigDecimal("0.99"))).toInt().toString()
            val pOnePointFour = (BigDecimal(positionNum)
                    .multiply(BigDecimal("0.75"))
                    .add(BigDecimal("0.99"))).toInt().toString()
            var but: TextView? = null
            // Branches are tried in order, so when amounts coincide the larger fraction wins; with
            // positionNum "1" every fraction computes to "1", and spol_but5 is picked.
            when (inputNum) {
                positionNum -> but = spol_but5
                pOnePointFour -> but = spol_but4
                pOnePointThree -> but = spol_but3
                pOnePointTwo -> but = spol_but2
                pOnePointOne -> but = spol_but1
            }

            setSelectButState(but)
        }
    }

    /**
     * Puts the previous highlight back to the theme grey, then highlights but; passing null only
     * clears it.
     */
    internal fun setSelectButState(but: TextView?) {
        butDefault?.let {
            it.setTextColor(resources.getColor(if (GlobalValue.isNight()!!) R.color.text_909399_night else R.color.text_909399))
        }
        butDefault = null
        if (but != null) {
            butDefault = but
            but.setTextColor(but.resources.getColor(R.color.colorBlue))
        }

    }

    /**
     * Turns the highlighted button into an amount using the same 0.99 round-up as setButState, so
     * the value it writes is matched back to the same button; with no highlight it returns an
     * empty string.
     */
    internal fun calculationPositionNum(): String {
        val multiply = when (butDefault) {
            spol_but1 -> "0.1"
            spol_but2 -> "0.25"
            spol_but3 -> "0.50"
            spol_but4 -> "0.75"
            spol_but5 -> "1"
            else -> ""
        }

        var calculationNum = ""
        if (multiply.isNotEmpty()) {
            bean?.apply {
                // The full-amount button returns positionNum as it is, so a fractional position
                // keeps its decimals instead of being truncated by toInt.
                calculationNum = if (butDefault == spol_but5) {
                    positionNum
                } else {
                    (BigDecimal(positionNum)
                            .multiply(BigDecimal(multiply))
                            .add(BigDecimal("0.99"))).toInt().toString()

                }
            }
        }
        return calculationNum
    }


    /**
     * The dismiss callback is tied to destruction rather than to the cancel button, so it runs
     * however the dialog goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (sposllDismisCall != null) {
            sposllDismisCall!!.invoke()
        }
    }

    /**
     * The dialog never survives going to the background; it is dismissed on every pause.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }


    /**
     * Wires focus borders, cancel, tab switching, and the two text watchers that keep the preview
     * and confirm button current.
     */
    private fun initWidgetListener() {
        spol_price_et.onFocusChangeListener = MOnFocusChangeListener(spol_price_et_layout)
        spol_num_et.onFocusChangeListener = MOnFocusChangeListener(spol_num_et_layout)

        spol_cancel_btn.onTap { dismiss() }
        spol_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null || tab.text == null) return
                // Tabs are told apart by whether their text contains the label_all string, since
                // initTab builds both titles from string resources.
                if (tab.text!!.contains(getString(R.string.label_all))) {
                    // Saves the partial amount first, because setSpolPositionNum will overwrite
                    // the field with the total.
                    spolEtNum = spol_num_et.text.toString()
                    spol_num_et.isEnabled = false
                    spol_num_et.textColor(if (GlobalValue.isNight()!!) R.color.text_909399_night else R.color.text_909399)
                    isAll = true
                } else {
                    spol_num_et.isEnabled = true
                    spol_num_et.textColor(if (GlobalValue.isNight()!!) R.color.text_000000_night else R.color.text_000000)
                    isAll = false
                }
                // Writing the field here triggers the amount watcher, so inputNum and the preview
                // follow the new mode.
                setSpolPositionNum()
                setButIsCanClick(isAll)
                // The highlight is only recomputed for the partial tab; the whole tab keeps the
                // colouring set by setButIsCanClick.
                if (!tab.text!!.contains(getString(R.string.label_all)))
                    setButState()
            }

        })

        // The price watcher passes the field's value as t; it refreshes the preview and re-gates
        // the confirm button on every change.
        bean?.apply {
            spol_price_et.addTextChangedListener(PriceTextWatcheTool(spol_price_et, marketId) { t ->
                price = t
                setTipsShow(price)
                priceIsEmpty = price.isEmpty()
                setBtnIsState(!numIsEmpty && !priceIsEmpty)
            })
        }

        spol_num_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    bean?.apply {
                        val etString = spol_num_et.text.toString()
                        // In partial mode a typed amount above positionNum is replaced by
                        // positionNum. This fires the watcher again, which then takes the else
                        // branch. A non-numeric entry throws in BigDecimal and is caught below,
                        // leaving state unchanged.
                        if (!isAll && etString.isNotEmpty() && BigDecimal(etString) > BigDecimal(positionNum)) {
                            spol_num_et.setTextKeepState(positionNum)
                        } else {
                            inputNum = etString
                            setTipsShow(price)
                            // Share of positionNum in percent, rounded up at eight decimals: 5 of
                            // 20 gives 0.25 × 100 = 25.0; a zero positionNum throws in divide and
                            // gives 0.
                            val proportion = if (etString.isNotEmpty()) {
                                try {
                                    (BigDecimal(etString)
                                            .divide(BigDecimal(positionNum), 8, RoundingMode.UP)
                                            .multiply(BigDecimal("100")))
                                            .toFloat()
                                } catch (e: Exception) {
                                    0f
                                }
                            } else 0f

                            // isTouchSeekBarChange only consumes itself here; otherwise
                            // newProgress follows the typed amount.
                            if (isTouchSeekBarChange) {
                                isTouchSeekBarChange = false
                            } else {
                                if (newProgress != proportion && !isTouchSeekBarChange) {
                                    newProgress = proportion
                                }
                            }

                            numIsEmpty = etString.isEmpty()
                            setBtnIsState(!numIsEmpty && !priceIsEmpty)
                            // A change that came from a fraction-button tap skips setButState so
                            // the tapped button stays highlighted.
                            if (butcChange) {
                                butcChange = false
                            } else
                                setButState()
                        }
                    }
                } catch (e: Exception) {
                    // Any other parse failure in the watcher is swallowed, and the fields it would
                    // have updated keep their old values.
                    Timber.d("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Builds the two tab titles from the same stop-loss or take-profit word; the partial tab is
     * added first, so it starts selected.
     */
    private fun initTab() {
        val part1 = spol_tab_layout.newTab()
        val string = bean!!.run { (if (isStopLoss) getString(R.string.label_stop_loss) else getString(R.string.label_stop_profit)) }
        part1.text = getString(R.string.label_part1, string)
        val wole = spol_tab_layout.newTab()
        wole.text = getString(R.string.label_all1, string)
        spol_tab_layout.addTab(part1)
        spol_tab_layout.addTab(wole)
    }


    /**
     * Shows positionTotalNum in whole mode and positionNum in partial mode, both in the field and
     * in the quantity label with label_sheet appended.
     */
    private fun setSpolPositionNum() {
        var positionTotalNum = ""
        bean?.apply {
            if (isAll) {
                spol_num_et.setText(this.positionTotalNum)
                positionTotalNum = this.positionTotalNum
            } else {
                spol_num_et.setText(spolEtNum)
                positionTotalNum = positionNum
            }
        }
        spol_position_num.text = StringBuilder(positionTotalNum).append(getString(R.string.label_sheet)).toString()
        // Reads both fields directly instead of the empty flags because it can run before any
        // watcher has fired.
        setBtnIsState(spol_price_et.text.toString().trim().isNotEmpty() && spol_num_et.text.toString().trim().isNotEmpty())
    }


    private fun setTipsShow(price: String) {
        val bean = this.bean ?: return
        var tipsString = ""
        var showTipsRed = false

        bean.apply {
            if (isStopLoss && price.isNotEmpty()) {
                if (direction == "2") {
                    tipsString = getString(R.string.tips_spol_tips_red1)
                    showTipsRed = price.toDouble() <= strongFlatPrice.toDouble()
                } else {
                    tipsString = getString(R.string.tips_spol_tips_red2)
                    showTipsRed = price.toDouble() >= strongFlatPrice.toDouble()
                }
            }
        }


        if (showTipsRed) {
            spol_tips.visibility = View.INVISIBLE
            spol_tips_red.visibility = View.VISIBLE
            spol_tips_red.text = tipsString
        } else {
            spol_tips.visibility = View.VISIBLE
            spol_tips_red.visibility = View.INVISIBLE

            if (price.isNotEmpty() && inputNum.isNotEmpty()) {
                // Computes a per-unit difference whose sign is arranged so a positive result means
                // the outcome named by isStopLoss; for direction "2" a stop loss uses average
                // minus price, and take profit uses price minus average.
                val tipsPrice = bean.run { if (isStopLoss) { if (direction == "2") BigDecimal(averageOpeningPrice).subtract(BigDecimal(price)).toPlainString() else BigDecimal(price).subtract(BigDecimal(averageOpeningPrice)).toPlainString() } else { if (direction == "2") BigDecimal(price).subtract(BigDecimal(averageOpeningPrice)).toPlainString() else BigDecimal(averageOpeningPrice).subtract(BigDecimal(price)).toPlainString() } }
                setTips(price, tipsPrice, inputNum)
            } else {
                setTips(defaultPrice, defaultPrice, defaultPrice)
            }
        }


    }


    /**
     * Multiplies the per-unit difference by the amount and the market's contract value. A positive
     * product is labelled loss for a stop loss and profit for a take profit; otherwise the label
     * flips. Example, direction "2" stop loss: average 100, price 95, amount 3, contract value
     * 0.01 gives 5 × 3 × 0.01 = 0.15, labelled as a loss.
     */
    private fun setTips(inputPrice: String, price: String, inputNum: String) {
        var tipsTitle = ""
        var loss: String? = null
        bean?.apply {
            if (inputNum != defaultPrice) {
                // price here is the per-unit difference from setTipsShow, not the order price;
                // contractValueMap is looked up by marketId.
                val profitEd = BigDecimal(price).multiply(BigDecimal(inputNum)).multiply(BigDecimal("${PriceDecimalsUtil.contractValueMap[marketId]}")).toPlainString()
                var profitString = ""

                if (direction == "2") {
                    if (isStopLoss) {
                        if (profitEd.toDouble() > 0) {
                            tipsTitle = getString(R.string.label_loss)
                            loss = formatDecimalNoComma(profitEd, 4)
                        } else {
                            tipsTitle = getString(R.string.label_profit2)
                            // For a negative product this strips the leading "-" so the amount
                            // shows as positive under the flipped label.
                            profitString = profitEd.subSequence(1, profitEd.length).toString()
                            loss = formatDecimalNoComma(profitString, 4)
                        }
                    } else {
                        if (profitEd.toDouble() > 0) {
                            tipsTitle = getString(R.string.label_profit2)
                            loss = formatDecimalNoComma(profitEd, 4)
                        } else {
                            tipsTitle = getString(R.string.label_loss)
                            profitString = profitEd.subSequence(1, profitEd.length).toString()
                            loss = formatDecimalNoComma(profitString, 4)
                        }
                    }
                } else {
                    if (isStopLoss) {
                        if (profitEd.toDouble() > 0) {
                            tipsTitle = getString(R.string.label_loss)
                            loss = formatDecimalNoComma(profitEd, 4)
                        } else {
                            tipsTitle = getString(R.string.label_profit2)
                            profitString = profitEd.subSequence(1, profitEd.length).toString()
                            loss = formatDecimalNoComma(profitString, 4)
                        }
                    } else {
                        if (profitEd.toDouble() > 0) {
                            tipsTitle = getString(R.string.label_profit2)
                            loss = formatDecimalNoComma(profitEd, 4)
                        } else {
                            tipsTitle = getString(R.string.label_loss)
                            profitString = profitEd.subSequence(1, profitEd.length).toString()
                            loss = formatDecimalNoComma(profitString, 4)
                        }
                    }
                }

            } else {
                loss = defaultPrice
            }
        }

        val tipsString = getString(R.string.tips_spol_tips1, tipsTitle, loss)
        // Colours the text from its first space to the end in blue.
        val string = tipsString.indexOf(" ")
        val end = tipsString.length

        val style = SpannableStringBuilder(tipsString)
        spol_tips.movementMethod = LinkMovementMethod.getInstance()
        style.setSpan(ForegroundColorSpan(getColor(R.color.colorBlue)), string, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spol_tips.text = style
        spol_tips.highlightColor = Color.TRANSPARENT
    }

    /**
     * Falls back to colour 0 when the fragment has no context.
     */
    private fun getColor(id: Int) = this.context?.run { resources.getColor(id) } ?: 0


    /**
     * Checks run in order: empty price, empty amount, then price against the market, then the
     * in-progress guard; only after all of these does the callback get the trimmed values.
     */
    private fun confirmClick() {
        val price = spol_price_et.text.toString().trim()
        val num = spol_num_et.text.toString().trim()


        val priceVerify = checkPrice(price)

        when {
            price.isEmpty() -> ToastUtil.showMessage(R.string.please_enter_the_price)
            num.isEmpty() -> ToastUtil.showMessage(R.string.please_enter_the_volume)
            // checkPrice returns its result as strings: index 0 holds the message and index 1
            // holds "true" or "false".
            priceVerify[1].toBoolean() -> ToastUtil.showMessage(priceVerify[0])
            else -> checkProgress {
                confirmClick?.run { this(price, isAll, num) }
            }
        }
    }

    /**
     * [0]errorMessage
     * [1]boolean
     */
    private fun checkPrice(price: String): Array<String> {
        var errorMessage = ""
        var isError = false

        try {
            bean?.apply {
                if (direction == "2") {
                    if (isStopLoss) {
                        // Each rule keeps a 0.01% margin from the market price; with close 100, a
                        // direction "2" stop loss is rejected at 99.99 or above.
                        if (price.toDouble() >= close!!.toDouble() * 0.9999) {
                            errorMessage = getString(R.string.tips_place_an_order15)
                            isError = true
                        }
                    } else {
                        if (price.toDouble() <= close!!.toDouble() * 1.0001) {
                            errorMessage = getString(R.string.tips_place_an_order16)
                            isError = true
                        }
                    }
                } else {
                    if (isStopLoss) {
                        if (price.toDouble() <= close!!.toDouble() * 1.0001) {
                            errorMessage = getString(R.string.tips_place_an_order17)
                            isError = true
                        }
                    } else {
                        if (price.toDouble() >= close!!.toDouble() * 0.9999) {
                            errorMessage = getString(R.string.tips_place_an_order18)
                            isError = true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A parse failure in price or close counts as no error, so confirmation goes on to the
            // next check.
            isError = false
        }
        return arrayOf(errorMessage, isError.toString())
    }

    /**
     * Updates only on change; the safe call covers calls made before the view exists or after it
     * is gone.
     */
    fun setPrice(close: String) {
        if (this.close != close) {
            this.close = close
            spol_market_price?.text = close
        }
    }

    var forceClosePrice: String? = null
    /**
     * Only the label changes; setTipsShow still compares against bean.strongFlatPrice.
     */
    fun setNewForceClosePrice(forceClosePrice: String) {
        if (this.forceClosePrice != forceClosePrice) {
            this.forceClosePrice = forceClosePrice
            spol_strong_flat_price?.text = forceClosePrice
        }
    }

    /**
     * Shows the animated loading image on the confirm button and disables it with its text
     * cleared; checkProgress refuses further confirms until progressDismis runs.
     */
    fun progressShow() {
        progressIsShowing = true
        spol_loading_iv?.run {
            Glide.with(this).load(R.drawable.btn_progress).into(this)
            visibility = View.VISIBLE
        }

        spol_add_btn?.run {
            isEnabled = false
        }

        spol_add_btn?.run {
            text = ""
        }
    }

    /**
     * Restores the confirm button to enabled with the ok text; the caller is expected to call this
     * when its request finishes.
     */
    fun progressDismis() {
        spol_loading_iv?.run {
            visibility = View.GONE
        }
        spol_add_btn?.run { isEnabled = true }
        spol_add_btn?.run { text = (getString(R.string.ok)) }
        progressIsShowing = false

    }

    /**
     * Runs foo only while no request is in progress, otherwise shows the tips_progressing message.
     */
    private fun checkProgress(foo: () -> Unit) {
        if (progressIsShowing) {
            val string = getString(R.string.tips_progressing)
            ToastUtil.showMessage(string)
        } else
            foo()
    }


    /**
     * isSelected is always set opposite to isEnabled.
     */
    private fun setBtnIsState(state: Boolean) {
        if (state) {
            spol_add_btn?.run { isEnabled = true }
            spol_add_btn?.run { isSelected = false }
        } else {
            spol_add_btn?.run { isEnabled = false }
            spol_add_btn?.run { isSelected = true }

        }
    }

    /**
     * Both callbacks are replaced on every call; the confirm callback also receives the
     * whole-position flag.
     */
    fun setOnClickListener(confirmClick: (price: String, isAll: Boolean, sheetNum: String) -> Unit, sposllDismisCall: () -> Unit) {
        this.sposllDismisCall = sposllDismisCall
        this.confirmClick = confirmClick
    }

    class StopProfitOrLossBean(var marketId: String
                               , var isStopLoss: Boolean
                               , var averageOpeningPrice: String
                               , var strongFlatPrice: String
                               , var positionNum: String//可平数量
                               , var positionTotalNum: String//持仓数量
                               , var direction: String
    ) : Serializable


    companion object {

        /**
         * Bundle key under which onCreate expects the bean.
         */
        val STOP_PROFIT_OR_LOSS_BEAN = "STOP_PROFIT_OR_LOSS_BEAN"

    }

    /**
     * Switches the surrounding layout's background between a blue line while its field has focus
     * and a grey edit background otherwise.
     */
    class MOnFocusChangeListener(val layout: RelativeLayout) : View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            layout.setBackgroundResource(if (hasFocus) R.drawable.background_line_blue else R.drawable.background_edit_grey)

        }
    }

}
