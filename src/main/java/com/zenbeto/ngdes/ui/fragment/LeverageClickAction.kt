/*
 * Opens the leverage layout through checkLogin, reusing DefaultHandicapSignInAction for the
 * sign-in branch.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.utils.PriceDecimalsUtil

internal class LeverageClickAction(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        GlobalValue.checkLogin(DefaultHandicapSignInAction(fragment), {
            // The per-market maximum from mapMaxLeverage wins. The view model's orderLeverageMax
            // is used only when the selected market has no entry, or its entry is null.
            val maxLeverageFromMap = PriceDecimalsUtil.mapMaxLeverage[GlobalValue.selectMarketId]
            val maxLeverage = if (maxLeverageFromMap != null) {
                maxLeverageFromMap
            } else {
                fragment.viewModel.orderLeverageMax
            }
            // false is passed as the first argument, alongside the chosen maximum and the current
            // orderLever.
            fragment.orderLeverageLayoutClick(
                false,
                GlobalValue.selectMarketId,
                maxLeverage,
                fragment.viewModel.orderLever
            )
        })
    }
}
