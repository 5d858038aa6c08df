/*
 * Casts the given fragment to StopProfitAndStopLossFragment and passes 0 to its
 * setLoadingBackground.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

internal object StopProfitAndStopLossLoadingReset : (Fragment) -> Unit {
    override fun invoke(it: Fragment) {
        (it as StopProfitAndStopLossFragment).setLoadingBackground(0)
    }
}
