/*
 * Displays the trade-password reset screen with its reset title. The back control first closes a
 * progress dialog if one is showing, and it finishes the activity only when none is.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onTap
import kotlinx.android.synthetic.main.setting_capital_password_reset_layout.*

class SettingCapitalPasswordResetActivity : SkinBaseActivity() {
    override fun setLayout(): Int = R.layout.setting_capital_password_reset_layout

    override fun init() {
        back.onTap {
            if (progressIsShowin()) progressDismis() else {
                finish()
            }
        }

        page_title_text.text = getString(R.string.labelResetTradePassword)
    }
}
