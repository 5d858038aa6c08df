/*
 * Drives the internal transfer screen on Robolectric, from the Assets tab to the detail screen.
 * Each test opens it through screen(), which first makes sure the FRIEND account exists in
 * StandIn's state and then waits until the wallet balance shows. The main path fills the form,
 * confirms, and then passes the verify dialog with the mail code read from StandIn's desk codes
 * and the fund password. It then checks the detail type, the stored transfer record and the lower
 * wallet. The other two tests stop earlier: an unknown recipient gets a toast, and a blank asset
 * password brings up a tips dialog, so neither reaches the confirm dialog.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.widget.EditText
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.DEMO_LOGIN
import com.zenbeto.ngdes.FUND_PASSWORD
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.ConfirmOfTransferDialog
import com.zenbeto.ngdes.dialogs.TipsSingleDialog
import com.zenbeto.ngdes.dialogs.VerifyOfTransferDialog
import com.zenbeto.ngdes.standin.Account
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.findAccount
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.withAnotherCoinFirst
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** A transfer to another user of the exchange, with the fund password and a mail code. */
class AssetTransferInternalActivityTest : AssetScreenTest() {

    private fun screen(): AssetTransferInternalActivity {
        // FRIEND is added only when findAccount returns null, so calling screen() more than once
        // in a run adds no second account.
        if (StandIn.state.findAccount(FRIEND) == null) StandIn.state.accounts.add(Account("100002", FRIEND, "", "Friend123"))
        val main = assetsTab()
        main.tap(R.id.imgTransfer)
        // The wait matches the balance at four places, e.g. a wallet of 1000 must show
        // "1000.0000", so the returned screen has its balance loaded.
        return next(main, AssetTransferInternalActivity::class.java).also { s ->
            waitFor<String> { s.text(R.id.asset_transfer_internal_tv).takeIf { it.contains(wallet().setScale(4).toPlainString()) } }
        }
    }

    @Test
    fun balanceIsTheWalletsUsdtWhenAnotherCoinComesFirst() {
        // There is no assert here: the test passes only if screen() sees the wallet() amount while
        // withAnotherCoinFirst's block runs.
        demo.withAnotherCoinFirst("wallet") { screen() }
    }

    @Test
    fun transferToAnotherUserWaitsForAuthorization() {
        // The balance is read before the screen opens, so the last check compares against the
        // amount before the transfer.
        val before = wallet()
        val screen = screen()
        screen.type(R.id.asset_transfer_internal_account_et, FRIEND)
        screen.type(R.id.asset_transfer_internal_amount_et, "30")
        screen.tap(R.id.asset_transfer_internal_ok_bt)
        screen.dialog(ConfirmOfTransferDialog::class.java).requireView().findViewById<View>(R.id.buttonConfirm).tap()
        val verify = screen.dialog(VerifyOfTransferDialog::class.java).requireView()
        verify.findViewById<View>(R.id.security_send_tv).tap()
        // The code is requested by the security_send_tv tap above, so that tap must come first;
        // waitFor polls until an entry for DEMO_LOGIN exists.
        verify.findViewById<EditText>(R.id.security_code_et).setText(waitFor { StandIn.state.desk.codes[DEMO_LOGIN] })
        verify.findViewById<EditText>(R.id.security_password_et).setText(FUND_PASSWORD)
        verify.findViewById<View>(R.id.security_confirm_bt).tap()

        val detail = waitFor { shadowOf(screen).nextStartedActivity }
        assertEquals(TransferType.TRANSATION, detail.getSerializableExtra("EXTRA_DETAIL_TYPE"))
        val record = StandIn.state.assets.transfers.first()
        assertEquals(FRIEND, record["toAccount"])
        assertEquals("1", record["status"])
        // For example, a wallet of 1000 must read 970 after 30 is sent.
        assertAmount(before - BigDecimal(30), wallet())
    }

    @Test
    fun unknownRecipientIsRefused() {
        val screen = screen()
        screen.type(R.id.asset_transfer_internal_account_et, "nobody@example.com")
        screen.type(R.id.asset_transfer_internal_amount_et, "30")
        screen.tap(R.id.asset_transfer_internal_ok_bt)
        assertEquals("No such user", waitFor { toast() })
        // No ConfirmOfTransferDialog fragment means the flow stopped before confirmation.
        assertEquals(0, screen.supportFragmentManager.fragments.filterIsInstance<ConfirmOfTransferDialog>().size)
    }

    @Test
    fun senderWithoutFundPasswordIsToldToSetOne() {
        val screen = screen()
        // The password is blanked after the screen loads, so the tips dialog can only come from
        // the check made when OK is tapped.
        demo.assetPassword = ""
        screen.type(R.id.asset_transfer_internal_account_et, FRIEND)
        screen.type(R.id.asset_transfer_internal_amount_et, "30")
        screen.tap(R.id.asset_transfer_internal_ok_bt)
        // dialog() is called only to wait for TipsSingleDialog, and its result is unused.
        screen.dialog(TipsSingleDialog::class.java)
        assertEquals(0, screen.supportFragmentManager.fragments.filterIsInstance<ConfirmOfTransferDialog>().size)
    }

    companion object {
        /**
         * FRIEND is the account that screen() adds, the recipient typed in the form and the
         * toAccount expected on the record.
         */
        const val FRIEND = "friend@example.com"
    }
}
