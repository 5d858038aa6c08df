/*
 * Resets the fragment's handicap view, with a callback that then calls signin on that fragment.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.utils.signin

class TabsPageCallback(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        fragment.setDefaultDataHandicapview {
            signin(fragment)
        }
    }
}
