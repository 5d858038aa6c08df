package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.utils.signin

internal class ToInstrumentAccountAction1(private val fragment: PerpetualTradeFragment) : (() -> Unit) {
    override fun invoke() {
        // Sign-in is deferred to the setDefaultDataHandicapview callback.
        fragment.setDefaultDataHandicapview {
            fragment.signin()
        }
    }
}
