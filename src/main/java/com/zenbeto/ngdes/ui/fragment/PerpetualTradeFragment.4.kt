package com.zenbeto.ngdes.ui.fragment

import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SetingLeverDialog
import com.zenbeto.ngdes.utils.PriceTextWatcheTool
import com.zenbeto.ngdes.utils.formatDecimalNoComma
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

    companion object {
        fun instance(): PerpetualTradeFragment {
            return PerpetualTradeFragment()
        }
    }


    /**
     * During init the order amount is kept. The price field is only cleared when getOrderType_2 is
     * true.
     */
    private fun setNoInfo(isInit: Boolean) {
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_market_price).text = "--"
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_stamp_price).text = "--"
        setHandicapViewDefaultData()
        if (!isInit) {
            orderNumSetText("")
        }
        if (viewModel.getOrderType_2()) {
            lastPriceEtSetText("")
        }
        requireView().findViewById<TextView>(R.id.perpetual_order_about_profit).text = viewModel.getDEFAULT_BTC_AND_USDT()
        commissionCostSetText("--")
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_may_order_num).text = "--"
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_buy_max_price).text = "--"
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_sell_min_price).text = "--"
    }

    private fun setPerpetualLastPriceEtListener() {
        val perpetualLastPriceEt = requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et)
        perpetualLastPriceEt.addTextChangedListener(
            PriceTextWatcheTool(requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et)) { s ->
                try {
                    val changeValue = requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).text.toString().trim()
                    if (changeValue.isEmpty()) {
                        viewModel.setPlaceOrderPriceChanged(viewModel.getDEFAULT_PRICE())
                        return@PriceTextWatcheTool
                    }
                    // The market placeholder, empty text and zero all report the default price
                    // instead of a number.
                    if (changeValue == DEFAULT_LASTPRICE_MARKET) {
                        viewModel.setPlaceOrderPriceChanged(viewModel.getDEFAULT_PRICE())
                        return@PriceTextWatcheTool
                    }
                    if (changeValue.toDouble() == 0.toDouble()) {
                        viewModel.setPlaceOrderPriceChanged(viewModel.getDEFAULT_PRICE())
                        return@PriceTextWatcheTool
                    }
                    // Setting the field here runs this watcher again. A negative value becomes
                    // "0", which then reports the default price. A value over 10,000,000 is
                    // replaced by the cap, which then reports the cap. Text that is not a number
                    // is caught and reports nothing.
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

    private fun setHandicapViewDefaultData(){
        requireView().findViewById<HandicapView>(R.id.new_handicapview)?.let {
            it.setDefaultData(
                entrustInfo.notAskDataAsk[0] as List<String>,
                entrustInfo.notBidDataAsk[0] as List<String>
            )
            it.setDefaultCloseAndFirePrice("--", "--", "black")
        }
    }


    // The default price placeholder is replaced by the current close price.
    private fun lastPriceEtSetText(inputText: String) {
        try {
            var text = inputText
            if (text == "--") {
                text = ""
            }
            // Passing the default price fills in the current close instead. The recursion stops
            // because the close is only used when it differs from the default price.
            if (text != viewModel.getDEFAULT_PRICE()) {
                requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).setText(text)
                // Keeps the cursor at the end of the new text.
                requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).setSelection(text.length)
            } else {
                val close = viewModel.getClose()
                if (close != viewModel.getDEFAULT_PRICE()) {
                    lastPriceEtSetText(close)
                }
            }
        } catch (ex: Exception) {

        }
    }

    private fun orderNumSetText(inputText: String) {
        try {
            var text = inputText
            // Placeholders, zero and the default price all leave the amount field empty.
            if (text == "" || text == "--" || text == "0" || text == viewModel.getDEFAULT_PRICE()) {
                text = ""
            }
            requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setText(text)
            requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setSelection(text.length)
        } catch (ex: Exception) {

        }
    }

    private fun clearStopProfitAndStopLossEt(){
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et)?.setText("")
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et)?.setText("")
    }

    // Set when the seek bar itself changed the order amount, so the next text change does not move it back.
    private var isTouchSeekBarChange: Boolean = false
    private var newProgress: Int = 0

    private fun commissionCostSetText(inputText: String) {
        var text: String = inputText

        try {
            // When logged out the cost always shows "--". Zero, empty and the default price all
            // show a zero USDT amount.
            if (GlobalValue.isLogin()) {
                if (text == "0") {
                    text = "${"0".formatDecimalNoComma(4)} USDT"
                } else if (text == viewModel.getDEFAULT_PRICE()) {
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
        // The last text is cached in the view model, so the view is only updated when the shown
        // value changes.
        if (text != viewModel.commissionCostText) {
            viewModel.commissionCostText = text
            requireView().findViewById<TextViewTypeface>(R.id.perpetual_commission_cost).text = viewModel.commissionCostText
        }
    }

    private fun setPerpetualOrderNumEtListener() {
        requireView().findViewById<EditText>(R.id.perpetual_order_num_et).addTextChangedListener(object : TextWatcher {
            override
            fun afterTextChanged(s: Editable) {
                val changeValue = requireView().findViewById<EditText>(R.id.perpetual_order_num_et).text.toString().trim()
                val value: String = if (changeValue.isNotEmpty() && changeValue != "0") {
                    // Text set by these branches runs this watcher again with the shortened or
                    // capped value. Only the first 7 characters are kept, and values over
                    // 1,000,000 are capped.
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
                            // A negative amount shows "0" but reports the default price, the same
                            // as an empty field.
                            orderNumSetText("0")
                            viewModel.getDEFAULT_PRICE()
                        } else {
                            changeValue
                        }
                    }
                } else {
                    viewModel.getDEFAULT_PRICE()
                }
                viewModel.setPlaceOrderNumChanged(value)
                // Share of the maximum order amount, in percent, shown on the seek bar
                var p = 0
                try {
                    if (value.isNotEmpty() && viewModel.getOrderNum() != viewModel.getDEFAULT_PRICE()) {
                        // Amount divided by the maximum amount, rounded up at 8 places, then
                        // truncated to a whole percent. For example, 250 of 1000 gives 25, and 1
                        // of 3 gives 33.
                        p = BigDecimal(value).divide(
                            BigDecimal(
                                viewModel.getOrderNum()
                            ), 8, RoundingMode.UP
                        ).multiply(BigDecimal("100")).toInt()
                    }
                } catch (ex: Exception) {
                }

                // A text change caused by the seek bar is skipped once, so the bar is not moved
                // back. Otherwise the bar is only moved when the percent changed.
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
        requireView().findViewById<HandicapView>(R.id.new_handicapview)?.setOnItemClickListener(object : HandicapView.OnItemClickListener {
            override fun onItemClickListener(
                isBuy: Boolean,
                info: HandicapView.CanvasPostTextData
            ) {
                if (viewModel.getOrderType_2()) {
                    try {
                        // Only positive prices are filled in. Text that does not parse as a number
                        // is ignored.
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

    private fun setFragmentsLoginState() {
        if (!GlobalValue.isLogin()) {
            clearTab()
        }
    }

    // Scrolling drops the focus of the input fields and hides the keyboard.
    private fun setScrollerViewListener() {
        requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout).setScrollViewListener {
            // Turning off focusability takes the focus away from the fields while scrolling.
            requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).isFocusable = false
            requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).isFocusable = false
            requireView().findViewById<EditText>(R.id.perpetual_order_num_et).isFocusable = false
            UIUtil.hideKeyboard(context, requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et))
        }
    }

    private val FUNDING_RATE_UPDATE = 1000 * 1
    private var setingLeverDialog: SetingLeverDialog ?= null
    private var mHandler: Handler ?= null

    fun orderLeverageLayoutClick(isItem: Boolean, marketId: String, orderLeverageMax: Int, orderLeverage: Int) {
        SetingLeverDialog.newInstance(orderLeverageMax, orderLeverage).apply {
            setingLeverDialog = this
            // The first callback only drops the stored dialog reference. The second dismisses the
            // dialog and reloads either the position list or the asset, depending on isItem.
            setOnClickListener({
                setingLeverDialog = null
            }, {
                dismiss()
                if (isItem) {
                    perpetualTradeViewModel.positionList(marketId)
                } else {
                    perpetualTradeViewModel.getAsset(marketId)
                }
            })
            show(this@PerpetualTradeFragment.childFragmentManager)
        }
    }
    private var totalCircleSeconds = 1000 * 1L
    private var fundingRateOldIntervalTime = 0L

    /**
     * Any pending countdown message is dropped and the tick time reset, so a new funding response
     * always restarts the countdown aligned to the next full second.
     */
    private fun setFundingRate(fundingRateResp: MarketProto.FundingRateResp) {
        mHandler?.removeCallbacksAndMessages(null)
        fundingRateOldIntervalTime = 0
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_buy_max_price).apply {
            if (this != null) {
                var value = "--"
                try {
                    // The rate is a fraction, scaled by 100 for the percent text, e.g. "0.0001"
                    // becomes 0.01 before formatting. If it does not parse, "--" is shown.
                    value = "${BigDecimal(fundingRateResp.currFundingRate).multiply(
                        BigDecimal("100")
                    ).toPlainString().formatDecimalNoComma(4)}%"
                } catch (e : Exception) {}
                this.text = value
            }
        }
        // The response gives the cycle length in seconds. It is stored in milliseconds.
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
        // A negative remaining time ends the countdown: pending ticks are cancelled and new
        // funding data is requested.
        if (time > -1) {
            requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_sell_min_price)?.text = viewModel.ms2Hms(time)
            val message = Message.obtain()
            message.what = FUNDING_RATE_UPDATE
            mHandler?.let {
                var delayTime = 1000L
                // On the first tick the delay runs to the next full second. The last three digits
                // of the epoch millis are the millis into the current second, so a clock at ...250
                // gives a delay of 750.
                if (fundingRateOldIntervalTime == 0L) {
                    fundingRateOldIntervalTime = System.currentTimeMillis()

                    val fundingRateOldIntervalTimeStr = fundingRateOldIntervalTime.toString()

                    delayTime = 1000L - (fundingRateOldIntervalTimeStr.subSequence(
                        fundingRateOldIntervalTimeStr.length - 3,
                        fundingRateOldIntervalTimeStr.length
                    ).toString().toLong())
                    // The next message carries the time left after one more second.
                    message.obj = (time - 1000L).toString()
                } else {
                    val newFundingRateTime = System.currentTimeMillis()
                    // Later ticks measure the whole seconds since the previous tick, so a late
                    // tick still counts down by the real time passed. For example, 3100 ms elapsed
                    // counts as 3 s, and the message carries time minus 3000.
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
                    // After subtracting the elapsed time, the delay is again set to reach the next
                    // full second boundary.
                    delayTime = 1000L - (newFundingRateTimeStr.subSequence(
                        newFundingRateTimeStr.length - 3,
                        newFundingRateTimeStr.length
                    ).toString().toLong())

                }
                it.sendMessageDelayed(message, delayTime)

            }
        } else {
            mHandler?.removeCallbacksAndMessages(null)
            requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_sell_min_price)?.text = "--"
            fundingRate()
        }
    }

    private fun getAsset() {
        // Both requests are only made for a logged-in user and use the selected market.
        if (GlobalValue.isLogin()) {
            perpetualTradeViewModel.getAsset(GlobalValue.selectMarketId)
        }
    }

    private fun getCurrentPositionData() {
        if (GlobalValue.isLogin()) {
            perpetualTradeViewModel.positionList(GlobalValue.selectMarketId)
        }
    }
}
