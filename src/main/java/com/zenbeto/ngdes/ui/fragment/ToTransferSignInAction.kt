/*
 * Callback that triggers signin on the trade fragment inside setDefaultDataHandicapview's block,
 * and does nothing else.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.utils.signin

internal class ToTransferSignInAction(private val fragment: PerpetualTradeFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.setDefaultDataHandicapview { fragment.signin() }
    }
}
