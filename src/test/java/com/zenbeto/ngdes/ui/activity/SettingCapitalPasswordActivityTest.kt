/*
 * Tests setting the fund password for an account that has no fund password but has Google checks
 * on, so its row shows the go-to-setting label. The new password is typed twice with keys and
 * confirmed in a dialog with a code computed from the account's googleKey. The screen then
 * finishes, the account stores the password, and the local login bean reports it as bound.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import com.zenbeto.ngdes.standin.googleCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Set the fund password from the security centre, confirmed with the Google code. */
class SettingCapitalPasswordActivityTest : AccountScreenTest() {
    @Test
    fun fundPasswordSetWithGoogleCode() {
        val mail = "fund@example.com"
        val account = newAccount(mail).apply { googleKey = "JBSWY3DPEHPK3PXP"; openGoogle = 1 }
        signIn(mail, "Secret123")
        val security = start(SecuritySettingActivity::class.java)
        waitFor { text(security, R.id.setting_capital_password_tips).takeIf { it == security.getString(R.string.label_go_to_seting) } }
        tap(security, R.id.setting_capital_password_layout)
        val setting = next(security, SettingCapitalPasswordActivity::class.java)
        keys(setting, R.id.setting_new_password_et, "Fund4567")
        keys(setting, R.id.setting_confirm_password_et, "Fund4567")
        tap(setting, R.id.setting_submit_btn)
        val dialog = dialog(setting)
        // The code is computed from the same key set on the account above.
        type(dialog, R.id.psv_google_et, googleCode(account.googleKey))
        tap(dialog, R.id.psv_confirm_btn)
        waitFor { setting.isFinishing.takeIf { it } }

        assertEquals("Fund4567", account.assetPassword)
        // Besides the account itself, the app's own login bean must be updated.
        assertTrue(GlobalValue.loginBean!!.hasBindAssetPassword)
    }
}
