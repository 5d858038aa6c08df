/*
 * Hands two blocks to GlobalValue.checkLogin. One block sets default handicap view data on the
 * fragment and then calls signin, and the other calls the fragment's orderBtnClick.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.utils.signin

internal class LoginCheckListener(
    internal val fragment: PerpetualTradeFragment
): () -> Unit {
    override fun invoke() {
        GlobalValue.checkLogin(
            {
                fragment.setDefaultDataHandicapview {
                    fragment.signin()
                }
            },
            {
                fragment.orderBtnClick()
            }
        )
    }
}
