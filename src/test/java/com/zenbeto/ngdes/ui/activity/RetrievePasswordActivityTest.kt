/*
 * Follows password recovery from the login screen. RetrievePasswordActivity sends the mail and
 * starts VerificationActivity, which accepts the code from desk.codes. Its result, handed back,
 * makes the retrieve screen start ResetPasswordActivity. A successful reset ends in
 * SuccessActvity, with the account's stored password replaced.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Recover the login password with a mailed code, then set a new one. */
class RetrievePasswordActivityTest : AccountScreenTest() {
    @Test
    fun mailedCodeLetsANewPasswordBeSet() {
        val mail = "forgot@example.com"
        val account = newAccount(mail)
        val retrieve = start(LoginActivity::class.java).let { login ->
            tap(login, R.id.login_retrieve_password_btn)
            next(login, RetrievePasswordActivity::class.java)
        }
        type(retrieve, R.id.retrieve_password_et, mail)
        tap(retrieve, R.id.retrieve_password_confirm_btn)
        val verifyIntent = waitFor { shadowOf(retrieve).nextStartedActivity }
        val verify = start(VerificationActivity::class.java, verifyIntent)
        type(verify, R.id.phone_verification_content_et, waitFor { desk.codes[mail] })
        tap(verify, R.id.phone_verification_confirm_btn)
        // The verification result must reach the retrieve screen before it starts the reset
        // screen, which is awaited next.
        returnResult(verify, retrieve, verifyIntent)

        val resetIntent = waitFor { shadowOf(retrieve).nextStartedActivity }
        val reset = start(ResetPasswordActivity::class.java, resetIntent)
        type(reset, R.id.reset_new_password_et, "Better456")
        type(reset, R.id.reset_confirm_password_et, "Better456")
        tap(reset, R.id.reset_confirm_btn)
        next(reset, SuccessActvity::class.java)
        // The reset screen's result is handed back the same way, after which the retrieve screen
        // is finishing.
        returnResult(reset, retrieve, resetIntent)

        assertTrue(retrieve.isFinishing)
        // The stored password must now equal digest of the new password with the mail.
        assertEquals(digest("Better456", mail), account.password)
    }
}
