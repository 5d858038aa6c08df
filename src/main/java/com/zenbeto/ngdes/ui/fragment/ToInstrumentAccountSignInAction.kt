/*
 * Callback that calls signin on the trade fragment from within the block passed to
 * setDefaultDataHandicapview.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.utils.signin

internal class ToInstrumentAccountSignInAction(private val fragment: PerpetualTradeFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.setDefaultDataHandicapview {
            fragment.signin()
        }
    }
}
