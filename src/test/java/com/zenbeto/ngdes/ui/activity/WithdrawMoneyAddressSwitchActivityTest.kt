/*
 * Tests the withdrawal address list opened from the withdrawal screen. saveAddress puts address
 * records for the demo account straight into StandIn.state. Each test first removes that account's
 * records, so the list holds only what the test saved. One test picks a row and hands its result
 * back, filling the withdrawal screen's address field. The other deletes a row through its swipe
 * button and the fund password dialog.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.FUND_PASSWORD
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Choose a saved withdrawal address for a withdrawal, and delete one. */
class WithdrawMoneyAddressSwitchActivityTest : AssetScreenTest() {

    /**
     * Each record is a map of the fields the list reads, with a fresh id from assets.id(), for
     * USDT on ERC20 under the demo clientId.
     */
    private fun saveAddress(address: String, remark: String) = StandIn.state.assets.addresses.add(mutableMapOf(
        "outCoinAddressId" to StandIn.state.assets.id(), "clientId" to demo.clientId, "chainType" to "ERC20",
        "coinAddr" to address, "coinType" to "USDT", "isAuth" to "0", "remark" to remark))

    private fun withdrawScreen(): ExportCoinActivity {
        val main = assetsTab()
        main.tap(R.id.imgWithdraw)
        return next(main, ExportCoinActivity::class.java).also { idle(500) }
    }

    @Test
    fun chosenAddressFillsTheWithdrawal() {
        StandIn.state.assets.addresses.removeIf { it["clientId"] == demo.clientId }
        // 2 + 6 × 6 + 4 = 42 characters, the same length as the addresses in the delete test.
        val address = "0x" + "c0ffee".repeat(6) + "abcd"
        saveAddress(address, "exchange")
        val withdraw = withdrawScreen()
        withdraw.tap(R.id.export_withdraw_address_seting)
        val list = next(withdraw, WithdrawMoneyAddressSwitchActivity::class.java)
        val row = list.findViewById<RecyclerView>(R.id.switch_address_list).rows()[0]
        swipeItem(row, R.id.address_switch_address).performClick()

        assertTrue(list.isFinishing)
        val result = shadowOf(list)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The withdrawal screen gets the result through receiveResult, on the intent it had
        // started for a result.
        shadowOf(withdraw).receiveResult(shadowOf(withdraw).nextStartedActivityForResult.intent, result.resultCode, result.resultIntent)
        waitFor { withdraw.text(R.id.export_withdraw_address_et).takeIf { it == address } }
    }

    @Test
    fun deletedAddressLeavesTheListAndTheServer() {
        StandIn.state.assets.addresses.removeIf { it["clientId"] == demo.clientId }
        saveAddress("0x" + "1".repeat(40), "old")
        saveAddress("0x" + "2".repeat(40), "new")
        val withdraw = withdrawScreen()
        withdraw.tap(R.id.export_withdraw_address_seting)
        val list = next(withdraw, WithdrawMoneyAddressSwitchActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.switch_address_list)
        // With both addresses listed, the first row's swipe button deletes; the check below shows
        // that row was the one remarked old.
        swipeButton(rows.rows(2)[0]).performClick()
        val pass = list.dialog(VerifyOfPassDialog::class.java).requireView()
        pass.findViewById<EditText>(R.id.security_password_et).setText(FUND_PASSWORD)
        pass.findViewById<View>(R.id.security_confirm_bt).tap()

        // One row must be left in the adapter, and only the record remarked new in StandIn.state
        // for the demo account.
        waitFor { rows.adapter!!.itemCount.takeIf { it == 1 } }
        assertEquals(listOf("new"), StandIn.state.assets.addresses.filter { it["clientId"] == demo.clientId }.map { it["remark"] })
    }
}
