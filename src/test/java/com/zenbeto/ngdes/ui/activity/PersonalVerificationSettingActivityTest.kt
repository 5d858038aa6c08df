/*
 * Enters the verification settings from the security centre and tries to switch SMS verification
 * off. With both phone and mail checks on, the switch leads to a confirm dialog and then a dialog
 * asking for both codes, and only the phone flag goes to 0. With the mail check as the only one
 * on, the tap gives a toast and opens no dialog.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.Switch
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.PersonalSecurityVerificationDialog
import com.zenbeto.ngdes.dialogs.TipsDialog
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Turn SMS verification off, confirmed with the codes of the checks that are on. */
class PersonalVerificationSettingActivityTest : AccountScreenTest() {
    @Test
    fun smsVerificationTurnedOffWithBothCodes() {
        val mail = "sms@example.com"
        val phone = "13900002222"
        // With openPhone and openEmail both at 1, two checks are on, so the code dialog asks for a
        // code from each.
        val account = newAccount(mail).apply { this.phone = phone; mobileArea = "86"; openPhone = 1; openEmail = 1 }
        signIn(mail, "Secret123")
        val security = start(SecuritySettingActivity::class.java)
        // Non-empty tips show that the security screen has filled in the account's settings; only
        // then is the phone layout tapped.
        waitFor { text(security, R.id.setting_binding_phone_tips).takeIf { it.isNotEmpty() } }
        tap(security, R.id.setting_binding_phone_layout)
        val setting = next(security, PersonalVerificationSettingActivity::class.java)
        val switch = setting.findViewById<Switch>(R.id.vps_msg_verification_switch)
        waitFor { switch.isChecked.takeIf { it } }
        tap(setting, R.id.vps_msg_verification_switch)
        tap(dialog(setting), R.id.confirm)
        val dialog = dialog(setting, PersonalSecurityVerificationDialog::class.java)
        // Each resend tap is followed by reading that code back from desk.codes, keyed by the
        // phone number and by the mail address.
        tap(dialog, R.id.psv_phone_retransmission)
        tap(dialog, R.id.psv_mailbox_retransmission)
        type(dialog, R.id.psv_phone_et, waitFor { desk.codes[phone] })
        type(dialog, R.id.psv_mailbox_et, waitFor { desk.codes[mail] })
        tap(dialog, R.id.psv_confirm_btn)

        // The account's phone flag reaching 0 shows both codes were accepted; the switch is then
        // awaited on its own, and the mail flag must be untouched.
        waitFor { account.openPhone.takeIf { it == 0 } }
        waitFor { (!switch.isChecked).takeIf { it } }
        assertEquals(1, account.openEmail)
    }

    @Test
    fun theLastCheckOnCannotBeTurnedOff() {
        val mail = "only@example.com"
        val account = newAccount(mail).apply { openEmail = 1 }
        signIn(mail, "Secret123")
        val security = start(SecuritySettingActivity::class.java)
        waitFor { text(security, R.id.setting_binding_mailbox_tips).takeIf { it.isNotEmpty() } }
        tap(security, R.id.setting_binding_mailbox_layout)
        val setting = next(security, PersonalVerificationSettingActivity::class.java)
        waitFor { setting.findViewById<Switch>(R.id.vps_msg_verification_switch).isChecked.takeIf { it } }
        // openEmail is the only flag set, so the tap must end in the tips_verification_open toast,
        // leave no confirm or code dialog in the fragment manager, and keep the flag at 1.
        tap(setting, R.id.vps_msg_verification_switch)
        waitFor { toast()?.takeIf { it == setting.getString(R.string.tips_verification_open) } }
        assertTrue(setting.supportFragmentManager.fragments.none { it is PersonalSecurityVerificationDialog || it is TipsDialog })
        assertEquals(1, account.openEmail)
    }
}
