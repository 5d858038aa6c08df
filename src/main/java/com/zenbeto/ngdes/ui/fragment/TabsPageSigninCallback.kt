/*
 * Calls signin on the fragment directly, without resetting the handicap view first.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.utils.signin

class TabsPageSigninCallback(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        signin(fragment)
    }
}
