/*
 * Binds a mail address to an account that only has a phone. The account gets a phone, area code
 * and openPhone = 1, signs in by phone, and opens the mailbox binding screen from security
 * settings. There it types the address and confirms. The captured verification intent is started
 * by hand. The mailed code goes into that screen, the phone's code goes into the security dialog,
 * and the result is handed back. The checks are that binding finishes into the verification
 * settings and that the account stores the mail with openEmail = 1.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.PersonalSecurityVerificationDialog
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Bind a mail address to a phone account: the mailed code, then the phone's code. */
class BindingPhoneOrMailboxActivityTest : AccountScreenTest() {
    @Test
    fun mailBoundWithItsCodeAndThePhonesCode() {
        val phone = "13700003333"
        val mail = "bound@example.com"
        // An empty mail is why the mailbox tips must read not bound before binding.
        val account = newAccount("").apply { this.phone = phone; mobileArea = "86"; openPhone = 1 }
        signIn(phone, "Secret123")
        val security = start(SecuritySettingActivity::class.java)
        waitFor { text(security, R.id.setting_binding_mailbox_tips).takeIf { it == security.getString(R.string.label_not_binding) } }
        tap(security, R.id.setting_binding_mailbox_layout)
        val binding = next(security, BindingPhoneOrMailboxActivity::class.java)
        type(binding, R.id.bp_et, mail)
        tap(binding, R.id.bp_confirm_btn)
        val intent = waitFor { shadowOf(binding).nextStartedActivity }
        val verify = start(PersonalVerificationPhoneOrMailboxActivity::class.java, intent)
        // The code sent to the new address is keyed by the mail in desk.codes, while the dialog's
        // code below is keyed by the phone number.
        type(verify, R.id.pvp_content_et, waitFor { desk.codes[mail] })
        tap(verify, R.id.pvp_confirm_btn)
        val dialog = dialog(verify, PersonalSecurityVerificationDialog::class.java)
        tap(dialog, R.id.psv_phone_retransmission)
        type(dialog, R.id.psv_phone_et, waitFor { desk.codes[phone] })
        tap(dialog, R.id.psv_confirm_btn)
        returnResult(verify, binding, intent)

        next(binding, PersonalVerificationSettingActivity::class.java)
        assertTrue(binding.isFinishing)
        assertEquals(mail, account.email)
        assertEquals(1, account.openEmail)
    }
}
