/*
 * Runs the whole identity flow with camera and storage permissions granted. It goes from the
 * status screen to the edit form, picks a country by search, and runs the liveness screen started
 * from the form. That screen's result is sent back to the form. Afterwards desk.identity holds the
 * status, the submitted name and two remaining face checks, and a fresh status screen shows the
 * authorized label and the submitted details.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The face liveness check (NetEase stand-in) passes and submits the identity, which passes at once;
 * the status screen then shows the submitted name, country and ID number.
 */
class TestingActivityTest : AccountScreenTest() {
    @Test
    fun livenessCheckPassesTheIdentityCheck() {
        // Granted before any screen starts, so the flow needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val account = newAccount("face@example.com")
        signIn("face@example.com", "Secret123")
        val status = start(IdentityAuthenticationExhibitionActivity::class.java)
        waitFor { status.findViewById<View>(R.id.identity_exhibition_submit_btn).takeIf { it.visibility == View.VISIBLE } }
        tap(status, R.id.identity_exhibition_submit_btn)
        val edit = next(status, IdentityAuthenticationEditActivity::class.java)
        type(edit, R.id.identity_edit_name_et, "Li Si")
        type(edit, R.id.identity_edit_ID_et, "110101198807151235")
        tap(edit, R.id.identity_edit_select_country_layout)
        val pick = waitFor { shadowOf(edit).nextStartedActivity }
        val select = start(SelectCountryCodeActivity::class.java, pick)
        val countries = select.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { countries.adapter!!.itemCount.takeIf { it > 1 } }
        type(select, R.id.select_country_search_et, "China")
        idle(100)
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        returnResult(select, edit, pick)
        // The chosen country must reach the form's country text before the form is submitted.
        waitFor { text(edit, R.id.identity_edit_select_country_tv).takeIf { it == "China" } }
        tap(edit, R.id.identity_edit_submit_btn)
        val intent = waitFor { shadowOf(edit).nextStartedActivity }
        val testing = start(TestingActivity::class.java, intent)
        // The first tap runs the check; the second, after the success title, leaves the screen
        // with its result.
        tap(testing, R.id.testing_btn)
        waitFor { text(testing, R.id.testing_title).takeIf { it == testing.getString(R.string.label_testing_success) } }
        tap(testing, R.id.testing_btn)
        returnResult(testing, edit, intent)

        waitFor { edit.isFinishing.takeIf { it } }
        val identity = desk.identity(account)
        assertEquals("4", identity.status)
        assertEquals("Li Si", identity.submitted["name"])
        // The desk's remaining face count must read 2 after this one liveness pass.
        assertEquals(2, identity.remainingFaceCount)

        // A new status screen is started so it loads the identity state afresh.
        val shown = start(IdentityAuthenticationExhibitionActivity::class.java)
        waitFor { text(shown, R.id.identity_exhibition_state_name).takeIf { it == shown.getString(R.string.authorized) } }
        assertEquals(listOf("Li Si", "China", "110101198807151235"),
            listOf(R.id.identity_exhibition_name, R.id.identity_exhibition_country, R.id.identity_exhibition_certificate).map { text(shown, it) })
    }
}
