/*
 * A reusable no-argument callback that calls signin on the fragment from inside
 * setDefaultDataHandicapview's callback.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.utils.signin

internal class DefaultHandicapSignInAction(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        fragment.setDefaultDataHandicapview {
            signin(fragment)
        }
    }
}
