/*
 * Tests the security centre against accounts prepared through newAccount. With phone and mail
 * checks on and a fund password set, each row shows its matching label and the level reads
 * labelMiddle. A second test gives Robolectric's fingerprint manager hardware but no enrolled
 * fingerprint, and checks that turning the switch back on shows a dialog asking to add one.
 */
package com.zenbeto.ngdes.ui.activity

import android.hardware.fingerprint.FingerprintManager
import android.widget.CompoundButton
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowFingerprintManager

/** The security centre shows the server's security settings of the account. */
class SecuritySettingActivityTest : AccountScreenTest() {
    @Test
    fun showsBindingsLevelAndFundPassword() {
        // These are the fields the rows are checked against: phone and mail on, no Google binding,
        // fund password set.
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
        // The level label arriving shows the settings have loaded; the other rows are read only
        // after it.
        waitFor { text(security, R.id.setting_lever_tv).takeIf { it == security.getString(R.string.labelMiddle) } }
        assertEquals(security.getString(R.string.label_already_open), text(security, R.id.setting_binding_phone_tips))
        assertEquals(security.getString(R.string.label_already_open), text(security, R.id.setting_binding_mailbox_tips))
        assertEquals(security.getString(R.string.label_not_binding), text(security, R.id.setting_binding_google_tips))
        assertEquals(security.getString(R.string.labelReset), text(security, R.id.setting_capital_password_tips))
    }

    /** Turning fingerprint unlock on starts the fingerprint check, which asks to add one when none is enrolled. */
    @Test
    fun fingerprintSwitchAsksToAddAFingerprintWhenNoneIsEnrolled() {
        // Hardware is reported as present while no fingerprint is enrolled, which is the case the
        // dialog is for.
        Shadow.extract<ShadowFingerprintManager>(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java))
            .setIsHardwareDetected(true)
        newAccount("finger@example.com")
        signIn("finger@example.com", "Secret123")
        val security = start(SecuritySettingActivity::class.java)
        waitFor { text(security, R.id.setting_lever_tv).takeIf { it.isNotEmpty() } }
        // The default unlocking mode shows the switch on; the user turns it off and on again.
        val switch = security.findViewById<CompoundButton>(R.id.setting_switch_face)
        tap(security, R.id.setting_switch_face)
        assertEquals(false, switch.isChecked)
        // Turning the switch off shows no dialog; only turning it on starts the check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        tap(security, R.id.setting_switch_face)
        // The dialog can appear after the tap returns, so it is awaited until it is showing.
        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        assertEquals(security.getString(R.string.tips_please_add_fingerprint), shadowOf(dialog).message.toString())
    }
}
