/*
 * Callback that forwards each invocation to the activity's buySpot method.
 */
package com.zenbeto.ngdes.ui.activity

internal class WidgetBuySpotAction(private val activity: MarketDetailActivity) : Function0<kotlin.Unit> {
    override fun invoke() {
        activity.buySpot()
    }
}
