/*
 * Changes the login password of an account with mail turned on. From the security centre, the
 * modify screen is started with the centre's intent and the new password is typed twice. A mailed
 * code, entered in the dialog, confirms the change. Afterwards the stored password must equal
 * digest of the new password with the mail address, and the security centre must finish.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Change the login password, confirmed with a mailed code; the security centre then asks for a new login. */
class ModifyPasswordActivityTest : AccountScreenTest() {
    @Test
    fun newPasswordConfirmedByMailCode() {
        val mail = "pw@example.com"
        val account = newAccount(mail).apply { openEmail = 1 }
        signIn(mail, "Secret123")
        val security = start(SecuritySettingActivity::class.java)
        // Waits until the mailbox tip has text, so the centre has filled in the account before the
        // password entry is tapped.
        waitFor { text(security, R.id.setting_binding_mailbox_tips).takeIf { it.isNotEmpty() } }
        tap(security, R.id.setting_modify_login_password)
        val intent = waitFor { shadowOf(security).nextStartedActivity }
        val modify = start(ModifyPasswordActivity::class.java, intent)
        type(modify, R.id.modify_new_password_et, "Newer789")
        type(modify, R.id.modify_confirm_password_et, "Newer789")
        tap(modify, R.id.modify_submit_btn)
        val dialog = dialog(modify)
        // The retransmission tap comes before reading desk.codes[mail], which waitFor retries
        // until a code is there.
        tap(dialog, R.id.psv_mailbox_retransmission)
        type(dialog, R.id.psv_mailbox_et, waitFor { desk.codes[mail] })
        tap(dialog, R.id.psv_confirm_btn)
        returnResult(modify, security, intent)

        assertEquals(digest("Newer789", mail), account.password)
        assertTrue(security.isFinishing)
    }
}
