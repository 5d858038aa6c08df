/*
 * Tests the trading confirmation preferences screen. For a signed-in user, the switch states are
 * saved under the account's clientId in Preferences. A signed-out user is sent to LoginActivity,
 * and the screen finishes.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.view.View
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.PreferencesBean
import com.zenbeto.ngdes.signIn
import com.zenbeto.ngdes.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The trading confirmation preferences, kept per account. */
class PreferencesActivityTest : MainGroupTest() {
    private val intent get() = Intent(RuntimeEnvironment.getApplication(), PreferencesActivity::class.java)

    @Test
    fun switchedOffConfirmationIsStoredForTheAccount() {
        // The clientId of the signed-in account is the key the stored preferences are read back
        // by.
        val clientId = signIn().clientId
        val screen = open<PreferencesActivity>(intent)
        screen.findViewById<View>(R.id.preferences_order).performClick()
        idle(600)
        screen.findViewById<View>(R.id.preferences_close_all_position).performClick()
        val stored = Preferences.getPreferences(clientId)!!
        // Only the two clicked confirmations read false; lever and undoAll, never touched, stay
        // true.
        assertEquals(listOf(false, true, true, false), stored.run { listOf(order, lever, undoAll, closeAllPosition) })
    }

    @Test
    fun signedOutUserIsSentToSignIn() {
        val screen = open<PreferencesActivity>(intent)
        started(screen, LoginActivity::class.java)
        assertTrue(screen.isFinishing)
    }
}
