/*
 * Tests the preferences screen, reached from the personal centre through openSettings. The
 * language row shows Preferences.language, and the exchange-rate and language rows start their own
 * screens. The floating window lives in FloatingUtil.floatingView for the whole process, so
 * dropWindow clears it and the overlay permission after each test. With the permission, the switch
 * attaches a window listing the server's pairs and detaches it on the second click. Without it,
 * the switch opens the system overlay settings for this package.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.utils.FloatingUtil
import com.zenbeto.ngdes.utils.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The app preferences screen; its floating price window. */
class PreferenceSettingActivityTest : MainGroupTest() {

    @After
    fun dropWindow() {
        // The app keeps one floating window for the process; each test starts without one.
        FloatingUtil.floatingView = null
        // The permission test relies on this, since it never sets the permission itself.
        ShadowSettings.setCanDrawOverlays(false)
    }

    private fun openSettings(): PreferenceSettingActivity {
        val personal = open<PersonalActivity>(Intent(RuntimeEnvironment.getApplication(), PersonalActivity::class.java))
        personal.findViewById<View>(R.id.personal_preference_setting).performClick()
        // The settings screen is built from the intent the personal centre started, not from a
        // fresh one.
        return open(started(personal, PreferenceSettingActivity::class.java))
    }

    @Test
    fun preferencesShowTheLanguageAndOpenItsChoices() {
        val settings = openSettings()
        assertEquals(Preferences.language.context, settings.findViewById<TextView>(R.id.ps_language_tv).text.toString())
        settings.findViewById<View>(R.id.ps_exchange_rate_layout).performClick()
        started(settings, ExchangeRateActivity::class.java)
        idle(600)
        settings.findViewById<View>(R.id.ps_language_layout).performClick()
        started(settings, LanguageActivity::class.java)
    }

    @Test
    fun floatingWindowShowsTheServersPricesUntilSwitchedOff() {
        ShadowSettings.setCanDrawOverlays(true)
        val settings = openSettings()
        val switch = settings.findViewById<View>(R.id.floating_switch)
        switch.performClick()
        // Waits for a floatingView that is attached to a window, not just assigned.
        val window = waitFor { FloatingUtil.floatingView?.takeIf { it.isAttachedToWindow } }
        // Each child row carries a pair label; all three pairs must appear, in any order and among
        // any other rows.
        until { (0 until window.childCount).map { window.getChildAt(it).findViewById<TextView>(R.id.textViewLabelPair).text.toString() }
            .containsAll(listOf("BTCUSDT", "ETHUSDT", "LTCUSDT")) }

        idle(600)
        switch.performClick()
        // The same window object must detach after the second click.
        until { !window.isAttachedToWindow }
    }

    @Test
    fun floatingWindowWithoutOverlayPermissionAsksForIt() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.floating_switch).performClick()
        val ask = waitFor { shadowOf(settings).nextStartedActivity }
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.action)
        assertEquals("package:${settings.packageName}", ask.dataString)
        assertFalse(FloatingUtil.floatingView?.isAttachedToWindow ?: false)
    }
}
