/*
 * Switches the chart's main overlay between MA and BOLL to match the clicked button. It clears any
 * highlighted point, then lets setTopTargetSelectBtnStateAndData update the button state and run
 * the draw-type change.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.Button
import com.icechao.klinelib.utils.Status
import com.icechao.klinelib.view.KChartView
import com.zenbeto.ngdes.R

internal class TargetMainClick(val button: Button, val activity: MarketDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<KChartView>(R.id.kLineChartView)?.let { view ->
            view.hideSelectData()
            // Any other button id leaves the overlay unchanged.
            when (button.id) {
                R.id.k_line_target_ma -> {
                    activity.setTopTargetSelectBtnStateAndData(button) {
                        view.changeMainDrawType(Status.MainStatus.MA)
                    }
                }
                R.id.k_line_target_boll -> {
                    activity.setTopTargetSelectBtnStateAndData(button) {
                        view.changeMainDrawType(Status.MainStatus.BOLL)
                    }
                }
            }
        }
    }
}
