/*
 * Callback that runs the fragment's setDefaultDataHandicapview with an empty follow-up block.
 */
package com.zenbeto.ngdes.ui.fragment

internal class TabsPageHandicapResetAction(private val fragment: PerpetualTradeFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.setDefaultDataHandicapview { }
    }
}
