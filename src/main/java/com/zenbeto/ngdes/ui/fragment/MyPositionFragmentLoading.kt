/*
 * Sets a MyPositionFragment's loading background; any other fragment type throws
 * ClassCastException.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

object MyPositionFragmentLoading : (Fragment) -> Unit {
    override fun invoke(fragment: Fragment) {
        (fragment as MyPositionFragment).setLoadingBackground(1)
    }
}
