/*
 * Callback that forwards each invocation to the activity's sellSpot method.
 */
package com.zenbeto.ngdes.ui.activity

internal class WidgetSellSpotAction(private val activity: MarketDetailActivity) : Function0<kotlin.Unit> {
    override fun invoke() {
        activity.sellSpot()
    }
}
