/*
 * Sets default handicap view data on the listener's fragment, passing a block that calls signin on
 * that same fragment.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.utils.signin

internal class HandicapLoginAction(
    private val listener: LoginCheckListener
) : () -> Unit {
    override fun invoke() {
        listener.fragment.setDefaultDataHandicapview {
            listener.fragment.signin()
        }
    }
}
