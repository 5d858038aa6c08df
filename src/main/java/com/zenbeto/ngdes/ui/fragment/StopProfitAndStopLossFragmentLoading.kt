/*
 * Sets a StopProfitAndStopLossFragment's loading background; other fragment types throw
 * ClassCastException.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

object StopProfitAndStopLossFragmentLoading : (Fragment) -> Unit {
    override fun invoke(fragment: Fragment) {
        (fragment as StopProfitAndStopLossFragment).setLoadingBackground(1)
    }
}
