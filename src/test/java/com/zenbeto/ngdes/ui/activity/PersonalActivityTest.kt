package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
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

/** The day/night switch in the personal centre loads the night skin, the page turns dark, and back. */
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
        val page = switch.parent.parent as View
        val title = personal.findViewById<TextView>(R.id.personal_title)
        fun color(id: Int) = ContextCompat.getColor(personal, id)
        assertEquals(color(R.color.background_ffffff), (page.background as ColorDrawable).color)
        assertEquals(color(R.color.text_000000), title.currentTextColor)
        // The switch draws its track and thumb, and the back control shows its word.
        assertTrue(switch.background != null && (switch as ViewGroup).getChildAt(0).background != null)
        val back = personal.findViewById<ViewGroup>(R.id.personal_back).getChildAt(0) as TextView
        assertEquals(personal.getString(R.string.label_back), back.text.toString())

        switch.performClick()
        assertTrue(GlobalValue.isNight!!)
        assertEquals("night", SkinPreference.getInstance().skinName)
        assertEquals(color(R.color.background_ffffff_night), (page.background as ColorDrawable).color)
        assertEquals(color(R.color.text_000000_night), title.currentTextColor)

        idle(600)
        switch.performClick()
        assertFalse(GlobalValue.isNight!!)
        assertEquals("", SkinPreference.getInstance().skinName)
        assertEquals(color(R.color.background_ffffff), (page.background as ColorDrawable).color)
        assertEquals(color(R.color.text_000000), title.currentTextColor)
    }
}
