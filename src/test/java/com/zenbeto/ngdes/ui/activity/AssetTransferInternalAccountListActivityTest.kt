/*
 * Tests the list of saved recipients behind AssetTransferInternalActivity. One test starts with no
 * recipients and adds FRIEND as an account if it is missing. It adds FRIEND as a recipient through
 * the add screen and the fund password dialog, then picks it by swipe and checks that the account
 * reaches the transfer screen. The other test seeds two recipients straight into StandIn's state
 * and deletes the first through its swipe button and the password. Results pass between activities
 * by hand through returnResult.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.FUND_PASSWORD
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.standin.Account
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.findAccount
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Saved recipients of transfers to other users: add one, pick it for a transfer, delete one. */
class AssetTransferInternalAccountListActivityTest : AssetScreenTest() {

    /**
     * Only the demo client's recipients count, so other clients' entries cannot affect the checks.
     */
    private fun mine() = StandIn.state.assets.recipients.filter { it["clientId"] == demo.clientId }

    private fun enterPassword(screen: androidx.fragment.app.FragmentActivity) {
        val pass = screen.dialog(VerifyOfPassDialog::class.java).requireView()
        pass.findViewById<EditText>(R.id.security_password_et).setText(FUND_PASSWORD)
        pass.findViewById<View>(R.id.security_confirm_bt).tap()
    }

    /**
     * Waits until from is finishing, then delivers its result code and Intent to the request to
     * last made with startActivityForResult, and idles 300 ms so the callback runs. The result is
     * handed over here because activities built one by one do not get it back by themselves.
     */
    private fun <A : Activity> returnResult(from: Activity, to: A): A = to.also {
        waitFor { from.isFinishing.takeIf { it } }
        shadowOf(to).receiveResult(shadowOf(to).nextStartedActivityForResult.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle(300)
    }

    @Test
    fun addedRecipientIsPickedForTheTransfer() {
        StandIn.state.assets.recipients.removeIf { it["clientId"] == demo.clientId }
        // Adds FRIEND, with id 100003, only when the state lacks it, so that the new recipient
        // names an existing account.
        if (StandIn.state.findAccount(FRIEND) == null) StandIn.state.accounts.add(Account("100003", FRIEND, "", "Friend123"))
        val transfer = start(AssetTransferInternalActivity::class.java)
        transfer.tap(R.id.asset_transfer_internal_account_choose)
        val list = next(transfer, AssetTransferInternalAccountListActivity::class.java)
        waitFor { list.findViewById<View>(R.id.asset_transfer_account_list_empty).takeIf { it.visibility == View.VISIBLE } }
        list.tap(R.id.asset_transfer_account_empty_add_bt)
        val add = next(list, AssetTransferInternalAccountAddActivity::class.java)
        add.type(R.id.asset_transfer_internal_account_account_et, FRIEND)
        add.type(R.id.asset_transfer_internal_account_mark_et, "Sam")
        add.tap(R.id.asset_transfer_internal_ok_bt)
        enterPassword(add)
        returnResult(add, list)
        assertEquals(listOf(FRIEND to "Sam"), mine().map { it["account"] to it["accountMark"] })

        val row = list.findViewById<RecyclerView>(R.id.recyclerView).rows(1, R.id.internal_account_name_tv)[0]
        swipeItem(row, R.id.internal_account_name_tv).performClick()
        returnResult(list, transfer)
        assertEquals(FRIEND, transfer.text(R.id.asset_transfer_internal_account_et))
    }

    @Test
    fun deletedRecipientLeavesTheList() {
        StandIn.state.assets.recipients.removeIf { it["clientId"] == demo.clientId }
        // Each seeded entry takes a fresh id from the state and belongs to the demo client; "a"
        // comes first and is the one deleted.
        for (mark in listOf("a", "b")) StandIn.state.assets.recipients.add(mutableMapOf("id" to StandIn.state.assets.id(),
            "clientId" to demo.clientId, "account" to "$mark@example.com", "accountMark" to mark, "createTime" to "2021-06-01 10:00:00"))
        val list = start(AssetTransferInternalAccountListActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            AssetTransferInternalAccountListActivity::class.java))
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        swipeButton(rows.rows(2, R.id.internal_account_name_tv)[0]).performClick()
        enterPassword(list)
        // Waits until the adapter holds exactly one item once the password confirms the delete.
        waitFor { rows.rows(1, R.id.internal_account_name_tv).takeIf { rows.adapter!!.itemCount == 1 } }
        assertEquals(listOf("b"), mine().map { it["accountMark"] })
    }

    companion object {
        const val FRIEND = "sam@example.com"
    }
}
