/*
 * Resets the fragment's handicap view, passing a callback that then calls signin.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.utils.signin

class OnResumeCallback(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        fragment.setDefaultDataHandicapview {
            signin(fragment)
        }
    }
}
