/*
 * Signs in through signIn and checks the personal centre against the account behind the session.
 * One test checks the UID line and the identity state. The other logs out through the confirm
 * dialog and checks that the session's token no longer finds an account and the local login flag
 * is cleared.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The personal centre of a signed-in account, and logging out from it. */
class PersonalActivityLoginTest : AccountScreenTest() {
    @Test
    fun showsUidAndTheServersIdentityState() {
        val account = newAccount("kyc@example.com")
        // The identity status is set before signing in so the screen's first load reads it; "4"
        // must show as the authorized label.
        desk.identity(account).status = "4"
        signIn("kyc@example.com", "Secret123")
        val personal = start(PersonalActivity::class.java)
        assertEquals("UID:${account.clientId}", text(personal, R.id.personal_welcome_or_num))
        waitFor { text(personal, R.id.personal_identity_state).takeIf { it == personal.getString(R.string.authorized) } }
    }

    @Test
    fun logOutEndsTheSession() {
        signIn()
        // Read before logging out, since the account lookup afterwards needs the token the session
        // had.
        val token = GlobalValue.token
        val personal = start(PersonalActivity::class.java)
        tap(personal, R.id.personal_user_out)
        tap(dialog(personal), R.id.confirm)
        waitFor { personal.isFinishing.takeIf { it } }
        assertNull(StandIn.state.account(token))
        assertFalse(GlobalValue.isLogin)
        assertEquals(personal.getString(R.string.safeQuit), toast())
    }
}
