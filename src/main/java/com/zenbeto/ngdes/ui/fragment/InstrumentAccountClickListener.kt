/*
 * Handles the instrument-account tap through GlobalValue.checkLogin: one lambda resets the
 * handicap view and then signs in, the other opens the instrument account activity.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.utils.signin

class InstrumentAccountClickListener(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        GlobalValue.checkLogin({
            fragment.setDefaultDataHandicapview {
                signin(fragment)
            }
        }, {
            fragment.toInstrumentAccountActivity()
        })
    }
}
