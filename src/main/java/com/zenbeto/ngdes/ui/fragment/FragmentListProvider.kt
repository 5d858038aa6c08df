/*
 * Returns a new, empty, mutable fragment list on each call.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

internal object FragmentListProvider : () -> ArrayList<Fragment> {
    override fun invoke(): ArrayList<Fragment> = arrayListOf()
}
