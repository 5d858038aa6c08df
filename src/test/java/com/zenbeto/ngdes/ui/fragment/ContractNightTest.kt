package com.zenbeto.ngdes.ui.fragment

import android.graphics.drawable.ColorDrawable
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import skin.support.SkinCompatManager

/** With the night skin on, the Contract tab and the dialogs it opens turn dark and its inputs read light, and back. */
class ContractNightTest : PerpetualTestBase() {

    @After
    fun day() {
        SkinCompatManager.getInstance().restoreDefaultTheme()
        GlobalValue.isNight = false
    }

    @Test
    fun contractTabFollowsTheNightSkin() {
        val trade = openTrade()
        val page = trade.requireView()
        val input = page.findViewById<EditText>(R.id.perpetual_order_num_et)
        fun color(id: Int) = ContextCompat.getColor(page.context, id)
        fun check(background: Int, text: Int, hint: Int) {
            assertEquals(color(background), (page.background as ColorDrawable).color)
            assertEquals(color(text), input.currentTextColor)
            assertEquals(color(hint), input.currentHintTextColor)
        }
        check(R.color.background_ffffff, R.color.text_000000, R.color.text_909399)
        SkinCompatManager.getInstance().loadSkin("night", null, 1)
        check(R.color.background_ffffff_night, R.color.text_000000_night, R.color.text_909399_night)
        // A dialog opened at night (the order confirmation) stands on the night ground, not over the page.
        input.setText("1")
        tap(page.findViewById(R.id.perpetual_order_btn))
        val dialog = waitFor { trade.placeAnOrderDialog?.view }
        assertEquals(color(R.color.background_ffffff_night), (dialog.background as ColorDrawable).color)
        SkinCompatManager.getInstance().restoreDefaultTheme()
        check(R.color.background_ffffff, R.color.text_000000, R.color.text_909399)
    }
}
