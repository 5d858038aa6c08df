/*
 * A no-argument callback that gives GlobalValue.checkLogin a sign-in branch and a branch that
 * calls showSoftInput on the perpetual_order_num_et field.
 */
package com.zenbeto.ngdes.ui.fragment

import android.widget.EditText
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.utils.signin

internal class OrderNumFocusAction(private val fragment: PerpetualTradeFragment) : () -> Unit {
    override fun invoke() {
        GlobalValue.checkLogin({
            fragment.setDefaultDataHandicapview {
                signin(fragment)
            }
        }, {
            // fragment.view must still exist when this branch runs, or the !! throws.
            val orderNumEditText = fragment.view!!.findViewById<EditText>(R.id.perpetual_order_num_et)
            fragment.showSoftInput(orderNumEditText)
        })
    }
}
