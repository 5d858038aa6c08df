package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.view.View
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 35: the face liveness check (NetEase stand-in) passes and submits the identity, which passes at once. */
class TestingActivityTest : AccountScreenTest() {
    @Test
    fun livenessCheckPassesTheIdentityCheck() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val account = newAccount("face@example.com")
        signIn("face@example.com", "Secret123")
        val status = start(IdentityAuthenticationExhibitionActivity::class.java)
        waitFor { status.findViewById<View>(R.id.identity_exhibition_submit_btn).takeIf { it.visibility == View.VISIBLE } }
        tap(status, R.id.identity_exhibition_submit_btn)
        val edit = next(status, IdentityAuthenticationEditActivity::class.java)
        type(edit, R.id.identity_edit_name_et, "Li Si")
        type(edit, R.id.identity_edit_ID_et, "110101198807151235")
        tap(edit, R.id.identity_edit_submit_btn)
        val intent = waitFor { shadowOf(edit).nextStartedActivity }
        val testing = start(TestingActivity::class.java, intent)
        tap(testing, R.id.testing_btn)
        waitFor { text(testing, R.id.testing_title).takeIf { it == testing.getString(R.string.label_testing_success) } }
        tap(testing, R.id.testing_btn)
        returnResult(testing, edit, intent)

        waitFor { edit.isFinishing.takeIf { it } }
        val identity = desk.identity(account)
        assertEquals("4", identity.status)
        assertEquals("Li Si", identity.submitted["name"])
        assertEquals(2, identity.remainingFaceCount)
    }
}
