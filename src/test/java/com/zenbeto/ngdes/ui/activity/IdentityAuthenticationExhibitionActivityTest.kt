/*
 * Checks that a refused identity check shows its reason. The server record is set to status "3"
 * with a reason, and the status screen is opened after sign-in. The test waits for the
 * re-authorize label before reading the refuse list. texts gathers the text of every TextView
 * under a row, so the reason can be found without knowing the row's layout.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The identity status screen shows a refused check with the server's reason. */
class IdentityAuthenticationExhibitionActivityTest : AccountScreenTest() {
    @Test
    fun refusedCheckShowsTheReason() {
        val account = newAccount("refused@example.com")
        desk.identity(account).apply { status = "3"; reason = "The photo is not sharp" }
        signIn("refused@example.com", "Secret123")
        val status = start(IdentityAuthenticationExhibitionActivity::class.java)
        waitFor { text(status, R.id.identity_exhibition_state_name).takeIf { it == status.getString(R.string.labelReAuthorize) } }
        val reasons = status.findViewById<RecyclerView>(R.id.identity_refuse_list)
        // A short idle lets the refuse list lay out its rows, so position 0 has a view holder to
        // read.
        idle(100)
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.identity_refuse_layout).visibility)
        assertTrue(texts(reasons.findViewHolderForAdapterPosition(0)!!.itemView).contains("The photo is not sharp"))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
