/*
 * Runs a buy-or-sell tap through GlobalValue.checkLogin: one lambda resets the handicap view and
 * then signs in, the other changes the order direction.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.utils.signin

class BuyOrSellClickListener(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        GlobalValue.checkLogin({
            fragment.setDefaultDataHandicapview {
                signin(fragment)
            }
        }, {
            // The click flag stays false until setOrderDirection returns.
            fragment.setBuyAndSellIsClick(false)
            fragment.viewModel.setOrderDirection(false, {
                fragment.apply {
                    setBuyOrSell()
                }
            })
            fragment.setBuyAndSellIsClick(true)
        })
    }
}
