/*
 * A no-argument callback that passes GlobalValue.checkLogin a sign-in branch and an
 * order-direction branch.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.utils.signin

internal class BuySellAction(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        GlobalValue.checkLogin({
            fragment.setDefaultDataHandicapview {
                signin(fragment)
            }
        }, {
            // Buy/sell clicks are flagged off before setOrderDirection(true) runs and flagged back
            // on after it returns.
            fragment.setBuyAndSellIsClick(false)
            fragment.viewModel.setOrderDirection(true) {
                fragment.setBuyOrSell()
            }
            fragment.setBuyAndSellIsClick(true)
        })
    }
}
