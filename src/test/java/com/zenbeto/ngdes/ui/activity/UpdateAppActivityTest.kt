/*
 * Tests the update offer shown when the main screen starts. release raises StandIn.state's version
 * and download URL before each test, and withdrawRelease lowers them after. The download is read
 * back from Downloader's file path and compared with the package bytes the server serves. Putting
 * the update off stores a cancel time that stops a second offer, and a compulsory update hides the
 * cancel button and ignores back.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.ManifestServices
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.downloader.Downloader
import com.zenbeto.ngdes.standin.MainDesk
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.utils.Preferences
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * A newer version on the server is offered at start, downloaded (through the download service
 * the manifest declares) and handed to the installer; an optional one can be put off for a day, a
 * compulsory one can't.
 */
@Config(shadows = [ManifestServices::class])
class UpdateAppActivityTest : MainGroupTest() {
    /**
     * Shared server state; whatever a test changes here stays unless withdrawRelease or release
     * sets it back.
     */
    private val state = StandIn.state

    @Before
    fun release() {
        state.appVersion = "1.6.6"
        state.appDownloadUrl = serverUrl(MainDesk.APP_PATH)
        // 0 keeps the update optional; the compulsory test sets 1 itself.
        state.appForceUpdate = 0
    }

    @After
    fun withdrawRelease() {
        state.appVersion = "1.6.5"
        // appForceUpdate is left as is here; release sets it to 0 before each test.
        state.appDownloadUrl = ""
    }

    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        val update = open<UpdateAppActivity>(started(startMain(), UpdateAppActivity::class.java))
        assertEquals("v1.6.6", update.findViewById<TextView>(R.id.textVersionTitle).text.toString())

        update.findViewById<View>(R.id.buttonNow).performClick()
        val install = waitFor { shadowOf(update).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The downloaded file must match the served package byte for byte.
        assertArrayEquals(state.main.appPackage, File(Downloader.getFilePath()).readBytes())
    }

    @Test
    fun laterClosesAndIsNotAskedAgainTheSameDay() {
        val main = startMain()
        val update = open<UpdateAppActivity>(started(main, UpdateAppActivity::class.java))
        update.findViewById<View>(R.id.buttonCancel).performClick()
        assertTrue(update.isFinishing)
        // The cancel time must fall within the last minute, so it was stored by this click.
        assertTrue(System.currentTimeMillis() - Preferences.updataAppCancelTime.toLong() < 60_000)

        // Pausing and resuming the main screen gives it a chance to offer the update again; no
        // activity may start.
        mainController.pause().resume()
        idle(1000)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun compulsoryUpdateCannotBePutOff() {
        state.appForceUpdate = 1
        val update = open<UpdateAppActivity>(started(startMain(), UpdateAppActivity::class.java))
        assertEquals(View.GONE, update.findViewById<View>(R.id.buttonCancel).visibility)
        // Back is sent as a key-up event; the screen must stay open.
        update.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(update.isFinishing)
    }
}
