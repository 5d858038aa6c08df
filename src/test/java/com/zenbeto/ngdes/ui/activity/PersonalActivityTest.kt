package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.view.View
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import skin.support.SkinCompatManager
import skin.support.utils.SkinPreference

/** Job 17: the day/night switch in the personal centre loads the night skin and back. */
class PersonalActivityTest : MainGroupTest() {

    @After
    fun day() {
        // The skin and the night flag live for the process; the next test starts in day mode.
        SkinCompatManager.getInstance().restoreDefaultTheme()
        GlobalValue.isNight = false
    }

    @Test
    fun switchTurnsNightOnAndOff() {
        val personal = open<PersonalActivity>(Intent(RuntimeEnvironment.getApplication(), PersonalActivity::class.java))
        val switch = personal.findViewById<View>(R.id.personal_switch)
        switch.performClick()
        assertTrue(GlobalValue.isNight!!)
        assertEquals("night", SkinPreference.getInstance().skinName)
        assertTrue(SkinCompatManager.getInstance().isSkinned)

        idle(600)
        switch.performClick()
        assertFalse(GlobalValue.isNight!!)
        assertEquals("", SkinPreference.getInstance().skinName)
    }
}
