/*
 * Drives gesture-lock setup end to end. After sign-in, the security centre's gesture switch opens
 * GesturePasswordActivity. The test then swipes the same four-cell path across its locker view
 * twice. It checks the success tip, and checks that Preferences.gesture holds the touched cells as
 * a digit string.
 */
package com.zenbeto.ngdes.ui.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import com.zenbeto.ngdes.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test

/** Set a gesture lock from the security centre by drawing the same pattern twice. */
class GesturePasswordActivityTest : AccountScreenTest() {
    @Test
    fun patternDrawnTwiceIsStored() {
        signIn()
        val security = start(SecuritySettingActivity::class.java)
        security.findViewById<View>(R.id.setting_switch_gesture).performClick()
        val gesture = next(security, GesturePasswordActivity::class.java)
        val locker = gesture.findViewById<View>(R.id.gpwd_locker_view)
        // The pattern is drawn twice. The idle after each stroke lets the screen handle one stroke
        // before the next begins.
        repeat(2) {
            draw(locker, listOf(0, 1, 2, 5))
            idle(100)
        }
        assertEquals(gesture.getString(R.string.labelSetSucceed), text(gesture, R.id.gpwd_tips))
        assertEquals("0125", Preferences.gesture)
    }

    // A finger through the centres of the 3 x 3 cells.
    private fun draw(view: View, cells: List<Int>) {
        // Cells are square, sized from the shorter side and centred. For a 300 x 450 view, cell is
        // 100, left is 0 and top is 75, so cell 5 (row 1, column 2) is touched at (250, 225).
        val cell = minOf(view.width, view.height) / 3f
        val left = (view.width - cell * 3) / 2
        val top = (view.height - cell * 3) / 2
        val time = SystemClock.uptimeMillis()
        cells.forEachIndexed { i, c ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action,
                left + (c % 3 + 0.5f) * cell, top + (c / 3 + 0.5f) * cell, 0))
        }
        val last = cells.last()
        // UP comes 20 ms after the last MOVE, at cells.size * 20 (80 for four cells). It lands on
        // the same centre as the last MOVE, so the stroke ends inside the final cell.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + cells.size * 20, MotionEvent.ACTION_UP,
            left + (last % 3 + 0.5f) * cell, top + (last / 3 + 0.5f) * cell, 0))
    }
}
