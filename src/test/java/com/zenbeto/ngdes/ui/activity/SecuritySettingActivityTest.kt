package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 24: the security centre shows the server's security settings of the account. */
class SecuritySettingActivityTest : AccountScreenTest() {
    @Test
    fun showsBindingsLevelAndFundPassword() {
        newAccount("safe@example.com").apply {
            phone = "13800001111"
            mobileArea = "86"
            openPhone = 1
            openEmail = 1
            assetPassword = "set"
        }
        signIn("safe@example.com", "Secret123")
        val personal = start(PersonalActivity::class.java)
        tap(personal, R.id.personal_security_setting)
        val security = next(personal, SecuritySettingActivity::class.java)
        waitFor { text(security, R.id.setting_lever_tv).takeIf { it == security.getString(R.string.labelMiddle) } }
        assertEquals(security.getString(R.string.label_already_open), text(security, R.id.setting_binding_phone_tips))
        assertEquals(security.getString(R.string.label_already_open), text(security, R.id.setting_binding_mailbox_tips))
        assertEquals(security.getString(R.string.label_not_binding), text(security, R.id.setting_binding_google_tips))
        assertEquals(security.getString(R.string.labelReset), text(security, R.id.setting_capital_password_tips))
    }
}
