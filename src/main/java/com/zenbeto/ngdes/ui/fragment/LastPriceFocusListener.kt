/*
 * Reacts to focus changes on the last-price field. Gaining focus goes through
 * GlobalValue.checkLogin, and losing focus restores the grey edit background.
 */
package com.zenbeto.ngdes.ui.fragment

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.utils.signin

internal class LastPriceFocusListener(private val fragment: PerpetualTradeFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            GlobalValue.checkLogin({
                fragment.setDefaultDataHandicapview {
                    // fragment.view must be non-null here, or the !! throws. Turning focusability
                    // off before signin keeps this field from taking focus and re-entering this
                    // listener.
                    val lastPriceEditText = fragment.view!!.findViewById<EditText>(R.id.perpetual_lastPrice_et)
                    lastPriceEditText.isFocusable = false
                    signin(fragment)
                }
            }, {
                // In this branch, the blue line background marks the field as active while it
                // holds focus.
                val lastPriceLayout = fragment.view!!.findViewById<LinearLayout>(R.id.perpetual_lastPrice_layout)
                lastPriceLayout.setBackgroundResource(R.drawable.background_line_blue)
            })
        } else {
            val lastPriceLayout = fragment.view!!.findViewById<LinearLayout>(R.id.perpetual_lastPrice_layout)
            lastPriceLayout.setBackgroundResource(R.drawable.background_edit_grey)
        }
    }
}
