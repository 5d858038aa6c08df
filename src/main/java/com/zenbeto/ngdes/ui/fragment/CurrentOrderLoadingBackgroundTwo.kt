/*
 * Casts the given fragment to CurrentOrderFragment and calls its setLoadingBackground with 1.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

internal object CurrentOrderLoadingBackgroundTwo : (Fragment) -> Unit {
    override fun invoke(it: Fragment) {
        (it as CurrentOrderFragment).setLoadingBackground(1)
    }
}
