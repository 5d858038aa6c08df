/*
 * Handles a tap on a chart interval button of MarketDetailActivity. It matches the button's
 * trimmed label against localized string resources to get a TimeBlock value and returns early when
 * nothing would change. Otherwise it moves the selected state from the previous button to this one
 * and clears the more-layout radio group. Last, it asks the activity to switch to that interval.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.Button
import android.widget.RadioGroup
import com.icechao.klinelib.view.KChartView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.socket.socket.TimeBlock

internal class KLineTypeSelectAction(private val button: Button, private val activity: MarketDetailActivity) : Function0<kotlin.Unit> {
    override fun invoke() {
        val tempBtnText = button.text.toString().trim()
        // Labels are compared with localized strings at run time. Text matching none of the five
        // resources yields an empty string; unless klineTime is also empty, the selection still
        // moves but no switchKlineInfo call follows.
        var kLineType = when (tempBtnText) {
            activity.getString(R.string.labelKLineTypeOneMinute) -> TimeBlock.ONEMIN.value
            activity.getString(R.string.labelKLineTypeFiveMinute) -> TimeBlock.FIVEMIN.value
            activity.getString(R.string.labelKLineTypeFifteenMinute) -> TimeBlock.FIFTEENMIN.value
            activity.getString(R.string.labelKLineTypeThirtyMinute) -> TimeBlock.THIRTYMIN.value
            activity.getString(R.string.labelKLineTypeOneHour) -> TimeBlock.ONEHOUR.value
            else -> ""
        }
        // Nothing to do when the interval or the button is already the selected one
        if (kLineType == activity.klineTime) {
            return
        }
        if (activity.selectBtn == button) {
            return
        }
        activity.findViewById<KChartView>(R.id.kLineChartView).hideSelectData()
        // The old button is cleared before selectBtn is reassigned below; the !! throws if no
        // button was selected yet.
        activity.selectBtn!!.isSelected = false
        button.isSelected = true
        activity.isKlineShow = true
        // isKlineShow was just set to true, so false is passed here.
        activity.setShowKLineOrTimeLine(!activity.isKlineShow)
        activity.selectBtn = button
        activity.setMoreLayoutSelect(null)
        activity.popupViewMoreLayout.findViewById<RadioGroup>(R.id.k_line_btn_more_layout).clearCheck()
        val typename = button.text.toString().trim()
        when (typename) {
            activity.getString(R.string.labelKLineTypeOneMinute) -> {
                activity.switchKlineInfo(TimeBlock.ONEMIN.value)
            }
            activity.getString(R.string.labelKLineTypeFiveMinute) -> {
                activity.switchKlineInfo(TimeBlock.FIVEMIN.value)
            }
            activity.getString(R.string.labelKLineTypeFifteenMinute) -> {
                activity.switchKlineInfo(TimeBlock.FIFTEENMIN.value)
            }
            activity.getString(R.string.labelKLineTypeThirtyMinute) -> {
                activity.switchKlineInfo(TimeBlock.THIRTYMIN.value)
            }
            activity.getString(R.string.labelKLineTypeOneHour) -> {
                activity.switchKlineInfo(TimeBlock.ONEHOUR.value)
            }
        }
    }
}
