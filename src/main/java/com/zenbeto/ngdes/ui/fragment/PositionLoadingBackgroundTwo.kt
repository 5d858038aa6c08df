/*
 * Casts the given fragment to MyPositionFragment and calls setLoadingBackground with 1.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

internal object PositionLoadingBackgroundTwo : (Fragment) -> Unit {
    override fun invoke(it: Fragment) {
        (it as MyPositionFragment).setLoadingBackground(1)
    }
}
