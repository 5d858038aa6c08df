/*
 * Binds Google Authenticator through the security centre. bindingScreen signs in, waits for the
 * not-bound tips, opens the binding screen, reads its key and taps next. It returns the binding
 * activity, the key and the intent for the verification screen. Each test starts that intent
 * itself and types a code computed from the key by googleCode. Then it either finishes the
 * mail-code dialog and hands the result back, or types a wrong code and checks that nothing
 * further opens.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.PersonalSecurityVerificationDialog
import com.zenbeto.ngdes.signIn
import com.zenbeto.ngdes.standin.googleCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Bind Google Authenticator with the shown key's code and the mailed code. */
class BindingGoogleActivityTest : AccountScreenTest() {
    @Test
    fun shownKeyBoundWithItsCode() {
        val mail = "otp@example.com"
        // The account has mail verification on (openEmail = 1), and the dialog below is then
        // filled through its mailbox fields.
        val account = newAccount(mail).apply { openEmail = 1 }
        val (binding, key, intent) = bindingScreen(mail)
        // The captured intent is started by hand, so returnResult later passes the outcome back to
        // the binding screen.
        val verify = start(PersonalVerificationPhoneOrMailboxActivity::class.java, intent)
        type(verify, R.id.pvp_content_et, googleCode(key))
        tap(verify, R.id.pvp_confirm_btn)
        val dialog = dialog(verify, PersonalSecurityVerificationDialog::class.java)
        tap(dialog, R.id.psv_mailbox_retransmission)
        // The mailed code exists only after the retransmission tap above; waitFor polls desk.codes
        // for it.
        type(dialog, R.id.psv_mailbox_et, waitFor { desk.codes[mail] })
        tap(dialog, R.id.psv_confirm_btn)
        returnResult(verify, binding, intent)

        next(binding, PersonalVerificationSettingActivity::class.java)
        assertTrue(binding.isFinishing)
        // The stored Google key must be the one shown on the binding screen.
        assertEquals(key, account.googleKey)
        assertEquals(1, account.openGoogle)
    }

    /** A code the server refuses shows its message, and the next step (the mailed code) does not open. */
    @Test
    fun wrongCodeIsRefused() {
        val mail = "otp-wrong@example.com"
        val account = newAccount(mail).apply { openEmail = 1 }
        val (_, key, intent) = bindingScreen(mail)
        val verify = start(PersonalVerificationPhoneOrMailboxActivity::class.java, intent)
        // Shifting by 500000 modulo 1000000 always gives a different six-digit code, e.g. 123456
        // becomes 623456 and 500001 becomes "000001", since %06d keeps leading zeros.
        type(verify, R.id.pvp_content_et, "%06d".format((googleCode(key).toInt() + 500_000) % 1_000_000))
        tap(verify, R.id.pvp_confirm_btn)
        waitFor { toast()?.takeIf { it == "Wrong verification code" } }
        // The pause gives the screen time to open the dialog if it were going to, so the check
        // below cannot pass merely by running too early.
        idle(300)
        assertTrue(verify.supportFragmentManager.fragments.none { it is PersonalSecurityVerificationDialog })
        assertEquals(0, account.openGoogle)
    }

    // Security centre -> the binding screen with its key -> next; the verification screen's intent.
    private fun bindingScreen(mail: String): Triple<BindingGoogleActivity, String, Intent> {
        signIn(mail, "Secret123")
        val security = start(SecuritySettingActivity::class.java)
        waitFor { text(security, R.id.setting_binding_google_tips).takeIf { it == security.getString(R.string.label_not_binding) } }
        tap(security, R.id.setting_binding_google_layout)
        val binding = next(security, BindingGoogleActivity::class.java)
        val key = waitFor { text(binding, R.id.bg_key).takeIf { it.isNotEmpty() } }
        tap(binding, R.id.bg_next_btn)
        // Robolectric records the started intent without launching it, which is why the tests
        // start the verification screen themselves.
        return Triple(binding, key, waitFor { shadowOf(binding).nextStartedActivity })
    }
}
