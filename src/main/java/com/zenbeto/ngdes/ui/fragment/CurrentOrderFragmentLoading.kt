/*
 * Sets a CurrentOrderFragment's loading background; passing any other fragment type throws
 * ClassCastException.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

object CurrentOrderFragmentLoading : (Fragment) -> Unit {
    override fun invoke(fragment: Fragment) {
        (fragment as CurrentOrderFragment).setLoadingBackground(1)
    }
}
