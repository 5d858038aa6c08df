/*
 * A no-argument callback that calls toKLineActivity from within setDefaultDataHandicapview's
 * callback.
 */
package com.zenbeto.ngdes.ui.fragment

internal class OpenKLineAction(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        fragment.setDefaultDataHandicapview {
            fragment.toKLineActivity()
        }
    }
}
