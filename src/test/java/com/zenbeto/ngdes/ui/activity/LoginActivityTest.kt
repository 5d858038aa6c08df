/*
 * Covers LoginActivity's two-step sign-in. Each test types an account and password, then takes the
 * started VerificationActivity intent from the shadow and starts it. A code is typed, and
 * returnResult passes the verifier's result back to the login screen. The mailed code is read from
 * desk.codes, and the Google code is computed from the account's key with googleCode. The third
 * test sends a code one off from the mailed one, and checks that the server's message shows and
 * nobody is signed in.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.TextView
import com.zenbeto.ngdes.DEMO_LOGIN
import com.zenbeto.ngdes.DEMO_PASSWORD
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.googleCode
import com.zenbeto.ngdes.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Log in with account and password, then the second step: the mailed code, or the Google code. */
class LoginActivityTest : AccountScreenTest() {
    @Test
    fun passwordThenMailCodeSignsIn() {
        val login = start(LoginActivity::class.java)
        // Light words on the window the screen paints blue; the show-password box says what it does.
        assertEquals(login.getColor(R.color.text_ffffff), login.findViewById<TextView>(R.id.login_account_et).currentTextColor)
        assertEquals(login.getString(R.string.label_show_password), login.findViewById<TextView>(R.id.login_password_visible_or_gone).text.toString())
        type(login, R.id.login_account_et, DEMO_LOGIN)
        type(login, R.id.login_password_et, DEMO_PASSWORD)
        tap(login, R.id.login_confirm_btn)
        val intent = waitFor { shadowOf(login).nextStartedActivity }
        val verify = start(VerificationActivity::class.java, intent)
        val code = waitFor { desk.codes[DEMO_LOGIN] }
        type(verify, R.id.phone_verification_content_et, code)
        tap(verify, R.id.phone_verification_confirm_btn)
        // returnResult delivers the verifier's result to login under the intent that started it.
        // The checks below then read the finished login and the stored token.
        returnResult(verify, login, intent)

        assertTrue(login.isFinishing)
        // The token the app holds must map, in StandIn.state, to the demo account's client id. The
        // same token must be saved in Preferences.
        assertEquals("100001", StandIn.state.account(GlobalValue.token)?.clientId)
        assertEquals(GlobalValue.token, Preferences.token)
        assertEquals(DEMO_LOGIN, Preferences.loginSuccessAccount)
    }

    @Test
    fun googleCodeIsTheSecondStepWhenItIsOn() {
        val mail = "g2fa@example.com"
        // openGoogle = 1 makes the Google code the account's second step, and the started intent's
        // PEGE_FLAG must say so.
        val account = newAccount(mail).apply { googleKey = "JBSWY3DPEHPK3PXP"; openGoogle = 1 }
        val login = start(LoginActivity::class.java)
        type(login, R.id.login_account_et, mail)
        type(login, R.id.login_password_et, "Secret123")
        tap(login, R.id.login_confirm_btn)
        val intent = waitFor { shadowOf(login).nextStartedActivity }
        assertEquals(VerificationActivity.PEGE_GOOGLE, intent.getStringExtra(VerificationActivity.PEGE_FLAG))
        val verify = start(VerificationActivity::class.java, intent)
        type(verify, R.id.phone_verification_content_et, googleCode(account.googleKey))
        tap(verify, R.id.phone_verification_confirm_btn)
        returnResult(verify, login, intent)

        assertTrue(login.isFinishing)
        assertEquals(account.clientId, StandIn.state.account(GlobalValue.token)?.clientId)
    }

    @Test
    fun wrongCodeIsRefusedWithTheServersMessage() {
        val login = start(LoginActivity::class.java)
        type(login, R.id.login_account_et, DEMO_LOGIN)
        type(login, R.id.login_password_et, DEMO_PASSWORD)
        tap(login, R.id.login_confirm_btn)
        val verify = start(VerificationActivity::class.java, waitFor { shadowOf(login).nextStartedActivity })
        val code = waitFor { desk.codes[DEMO_LOGIN] }
        // Adds one to the mailed code, wraps at 1,000,000 and pads to six digits. So 123456
        // becomes 123457 and 999999 becomes 000000, which keeps the code wrong but well formed.
        type(verify, R.id.phone_verification_content_et, String.format("%06d", (code.toInt() + 1) % 1_000_000))
        tap(verify, R.id.phone_verification_confirm_btn)
        // The expected toast is the server's message text, not a string resource.
        waitFor { toast()?.takeIf { it == "Wrong verification code" } }
        assertFalse(verify.isFinishing)
        assertFalse(GlobalValue.isLogin)
    }
}
