/*
 * Tests RegisterActvity in three cases. A mail registration passes through VerificationActivity
 * with the code taken from desk.codes and reaches SuccessActvity. It leaves an account in
 * StandIn.state with the invitation code and the hashed password. The tab titles are sized as a
 * share of the window width, and a mail already registered shows the already-registered tips and
 * starts nothing.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.TextView
import com.zenbeto.ngdes.DEMO_LOGIN
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.findAccount
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.utils.md5
import com.zenbeto.ngdes.utils.sha256
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Register by mail, confirm with the mailed code, see the success screen. */
class RegisterActvityTest : AccountScreenTest() {
    @Test
    fun mailRegistrationWithCodeCreatesAccount() {
        val mail = "new.user@example.com"
        val register = start(LoginActivity::class.java).let { login ->
            tap(login, R.id.login_register_btn)
            next(login, RegisterActvity::class.java)
        }
        // Switches to the mail registration tab before any field is filled.
        register.findViewById<android.view.View>(R.id.register_mail_register_btn).performClick()
        idle(100)
        // Each field is tapped before typing, giving it focus as a user's tap would.
        tap(register, R.id.register_account_et)
        type(register, R.id.register_account_et, mail)
        tap(register, R.id.register_password_et)
        type(register, R.id.register_password_et, "Secret,123")
        type(register, R.id.register_invitation_code_et, "100001")
        tap(register, R.id.register_register_btn)
        val intent = waitFor { shadowOf(register).nextStartedActivity }
        val verify = start(VerificationActivity::class.java, intent)
        type(verify, R.id.phone_verification_content_et, waitFor { desk.codes[mail] })
        tap(verify, R.id.phone_verification_confirm_btn)
        next(verify, SuccessActvity::class.java)
        // Hands the verification screen's result back to the register screen through the intent it
        // had started; the register screen is finishing afterwards.
        returnResult(verify, register, intent)

        assertTrue(register.isFinishing)
        val account = StandIn.state.findAccount(mail)
        assertNotNull(account)
        // desk.invitedBy maps the new account's clientId to the invitation code typed at
        // registration.
        assertEquals("100001", desk.invitedBy[account!!.clientId])
        // The whole password, comma included, is what the server keeps (hashed as the app sends it).
        assertEquals(sha256(md5("Secret,123"), mail), account.password)
    }

    /** The tab titles' millimetres are units of the manifest's 750-wide design (AutoSize's mm subunit). */
    @Test
    fun tabTitlesTakeTheirShareOfTheWidth() {
        val register = start(RegisterActvity::class.java)
        val width = register.window.decorView.width.toFloat()
        fun size(id: Int) = register.findViewById<TextView>(id).textSize
        // For a 1080-pixel-wide window the phone title must be 60 / 750 × 1080 = 86.4 pixels and
        // the mail title 32 / 750 × 1080 = 46.08, each within 1 pixel.
        assertEquals(60 / 750f * width, size(R.id.register_phone_register_btn), 1f)
        assertEquals(32 / 750f * width, size(R.id.register_mail_register_btn), 1f)
    }

    @Test
    fun registeredMailIsTold() {
        val register = start(RegisterActvity::class.java)
        register.findViewById<android.view.View>(R.id.register_mail_register_btn).performClick()
        idle(100)
        tap(register, R.id.register_account_et)
        // DEMO_LOGIN has to be a registered mail for this test to reach the tips layout.
        type(register, R.id.register_account_et, DEMO_LOGIN)
        tap(register, R.id.register_password_et)
        type(register, R.id.register_password_et, "Secret123")
        tap(register, R.id.register_register_btn)
        waitFor { register.findViewById<android.view.View>(R.id.register_already_registered_tips_layout).takeIf { it.isShown } }
        assertEquals(register.getString(R.string.tips_register_error_mail), text(register, R.id.contentTv))
        // No verification screen is started when the mail is already taken.
        assertNull(shadowOf(register).nextStartedActivity)
    }
}
