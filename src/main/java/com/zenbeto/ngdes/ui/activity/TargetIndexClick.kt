/*
 * Switches the chart's lower index (MACD, KDJ, RSI or WR) to match the button that was clicked. It
 * first clears any highlighted data point. It then passes the button and a callback that applies
 * the index to setTargetSelectBtnStateAndData, which decides when that callback runs.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.Button
import com.icechao.klinelib.utils.Status
import com.icechao.klinelib.view.KChartView
import com.zenbeto.ngdes.R

internal class TargetIndexClick(val button: Button, val activity: MarketDetailActivity) : () -> Unit {
    override fun invoke() {
        // If the chart view is not in the layout, the click has no effect.
        activity.findViewById<KChartView>(R.id.kLineChartView)?.let { view ->
            view.hideSelectData()
            // Any button id not listed falls through with nothing changed, apart from the cleared
            // highlight.
            when (button.id) {
                R.id.k_line_target_macd -> {
                    activity.setTargetSelectBtnStateAndData(button) {
                        activity.setTarget(view, Status.IndexStatus.MACD)
                    }

                }
                R.id.k_line_target_kdj -> {
                    activity.setTargetSelectBtnStateAndData(button) {
                        activity.setTarget(view, Status.IndexStatus.KDJ)
                    }

                }

                R.id.k_line_target_rsi -> {
                    activity.setTargetSelectBtnStateAndData(button) {
                        activity.setTarget(view, Status.IndexStatus.RSI)
                    }

                }

                R.id.k_line_target_wr -> {
                    activity.setTargetSelectBtnStateAndData(button) {
                        activity.setTarget(view, Status.IndexStatus.WR)
                    }
                }
            }

        }
    }
}
