/*
 * Callback that calls signin on the trade fragment from inside the block passed to
 * setDefaultDataHandicapview.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.utils.signin

internal class TabsPageHandicapSignInAction(private val fragment: PerpetualTradeFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.setDefaultDataHandicapview {
            fragment.signin()
        }
    }
}
