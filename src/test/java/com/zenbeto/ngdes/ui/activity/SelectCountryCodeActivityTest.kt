/*
 * Tests choosing a phone country code for registration. The register screen starts
 * SelectCountryCodeActivity by intent, and a search narrows its list to a single row. The row's
 * result, returned through that same intent, sets the code shown on the register screen.
 */
package com.zenbeto.ngdes.ui.activity

import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Pick a phone country code, found by searching, for a phone registration. */
class SelectCountryCodeActivityTest : AccountScreenTest() {
    @Test
    fun searchedCountryCodeGoesToRegistration() {
        val register = start(RegisterActvity::class.java)
        tap(register, R.id.register_country_code_selete_btn)
        val intent = waitFor { shadowOf(register).nextStartedActivity }
        val select = start(SelectCountryCodeActivity::class.java, intent)
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        // More than one row shows the full list has loaded, so the search has something to narrow.
        waitFor { list.adapter!!.itemCount.takeIf { it > 1 } }
        type(select, R.id.select_country_search_et, "Japan")
        idle(100)
        // Exactly one country must match the search, so position 0 is the row clicked.
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        returnResult(select, register, intent)

        assertEquals("+81", text(register, R.id.register_country_code_tv))
    }
}
