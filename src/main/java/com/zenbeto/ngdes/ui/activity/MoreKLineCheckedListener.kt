/*
 * Reacts to a choice in the extra K-line popup by switching the activity's chart between time-line
 * and daily K-line modes, or restoring the previous selection. It reads and writes the activity's
 * popupViewMoreLayout, isKlineShow, selectBtn and adapter, and always closes the popup at the end.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.Button
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.socket.socket.TimeBlock
import com.zenbeto.ngdes.utils.ContinuityClicksUtils

internal class MoreKLineCheckedListener(val window: PopupWindow, val activity: MarketDetailActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.k_line_btn1 -> {
                val radioButton = activity.popupViewMoreLayout!!.findViewById<RadioButton>(R.id.k_line_btn1)
                if (radioButton.isChecked) {
                    activity.setMoreLayoutSelect(activity.getString(R.string.label_time_line))
                    activity.isKlineShow = false
                    // Passing the negation shows the time line here, since isKlineShow was just
                    // set to false.
                    activity.setShowKLineOrTimeLine(!activity.isKlineShow)
                    // If one-minute data is already loaded, only a redraw is needed instead of a
                    // new fetch.
                    if (SocketUtil.klineTime.equals(TimeBlock.ONEMIN.value)) {
                        activity.mAdapter.notifyDataSetChanged()
                    } else {
                        activity.switchKlineInfo(TimeBlock.ONEMIN.value)
                    }
                    // A fresh Button, not the previously selected one, becomes selectBtn.
                    activity.selectBtn = Button(activity)
                } else {
                    activity.popupViewMoreLayout?.let {
                        window.dismiss()
                    }
                }
            }
            R.id.k_line_btn3 -> {
                val radioButton = activity.popupViewMoreLayout!!.findViewById<RadioButton>(R.id.k_line_btn3)
                if (radioButton.isChecked) {
                    activity.setMoreLayoutSelect(activity.getString(R.string.labelKLineTypeOneDay))
                    activity.isKlineShow = true
                    activity.setShowKLineOrTimeLine(!activity.isKlineShow)
                    // Unlike the time-line case, daily data is always refetched.
                    activity.switchKlineInfo(TimeBlock.ONEDAY.value)
                    activity.selectBtn = Button(activity)
                } else {
                    activity.popupViewMoreLayout?.let {
                        window.dismiss()

                    }
                }
            }
            else -> {
                try {
                    // A null selectBtn makes the !! throw, and the catch below swallows it along
                    // with any other exception.
                    if (ContinuityClicksUtils.isContinuityClicks() && !activity.selectBtn!!.isSelected) {
                        activity.selectBtn!!.isSelected = true
                        activity.setMoreLayoutSelect(null)
                    }
                } catch (e: Exception) {

                }
            }
        }
        // Runs after every branch, so the popup is closed even when it was already dismissed
        // above.
        window.dismiss()
    }
}
