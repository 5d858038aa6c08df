/*
 * Tests deposit and withdraw on ExportCoinActivity. The deposit test opens it from imgCharge and
 * checks the ERC20 address and QR, then the TRC20 address after its button is tapped. Withdraw
 * tests go through withdrawScreen, which waits for the available balance to match the wallet. They
 * then use withdraw(), which fills the address and 100, confirms, requests the mail code and
 * enters the given fund password. A success is checked through the detail type, the stored
 * withdrawal, the wallet and a toast. A wrong password must leave the withdrawals and wallet
 * unchanged. The last test opens the withdraw page directly and checks where the button turns on
 * and the fee.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.EditText
import android.widget.ImageView
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.DEMO_LOGIN
import com.zenbeto.ngdes.FUND_PASSWORD
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.ConfirmWithdrawDialog
import com.zenbeto.ngdes.dialogs.VerifyOfTransferDialog
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.depositAddress
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.withAnotherCoinFirst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

/** Deposit and withdraw from the Assets tab. */
class ExportCoinActivityTest : AssetScreenTest() {

    @Test
    fun depositShowsTheAccountsAddressForEachChain() {
        val main = assetsTab()
        main.tap(R.id.imgCharge)
        val screen = next(main, ExportCoinActivity::class.java)
        // The wait keeps the address check from comparing against a still empty field.
        waitFor { screen.text(R.id.export_charging_address).takeIf { it.isNotEmpty() } }
        assertEquals(depositAddress(demo, "ERC20"), screen.text(R.id.export_charging_address))
        waitFor { screen.findViewById<ImageView>(R.id.export_charging_qr_view).drawable }
        // Only the deposit views, laid out in their stub's place.
        assertTrue(waitFor { screen.findViewById<android.view.View>(R.id.export_charging_address).height.takeIf { it > 0 } } > 0)
        // findViewById returns null here, so the withdraw half of the layout was not inflated.
        assertNull(screen.findViewById<android.view.View>(R.id.export_withdraw_withdraw_money_btn))

        screen.tap(R.id.export_btn_trc20)
        // Waiting for the "T" prefix, not just for non-empty text, keeps the check from reading
        // the ERC20 address still on screen.
        waitFor { screen.text(R.id.export_charging_address).takeIf { it.startsWith("T") } }
        assertEquals(depositAddress(demo, "TRC20"), screen.text(R.id.export_charging_address))
    }

    @Test
    fun withdrawableIsTheWalletsUsdtWhenAnotherCoinComesFirst() {
        demo.withAnotherCoinFirst("wallet") { withdrawScreen() }
    }

    /** The withdraw screen from the Assets tab, once it shows the wallet's USDT as available. */
    private fun withdrawScreen(): ExportCoinActivity {
        val main = assetsTab()
        main.tap(R.id.imgWithdraw)
        val screen = next(main, ExportCoinActivity::class.java)
        // Grouping commas are dropped, e.g. "1,000.0000" becomes "1000.0000", which matches
        // setScale(4) of 1000.
        waitFor { screen.text(R.id.export_withdraw_available_balance).takeIf { it.replace(",", "").contains(wallet().setScale(4).toPlainString()) } }
        return screen
    }

    /** Withdraws 100 USDT to the address from the Assets tab, with that fund password and the mail code; the screen. */
    private fun withdraw(to: String, password: String): ExportCoinActivity {
        val screen = withdrawScreen()
        screen.type(R.id.export_withdraw_address_et, to)
        screen.type(R.id.export_withdraw_num_et, "100")
        screen.tap(R.id.export_withdraw_withdraw_money_btn)

        val confirm = screen.dialog(ConfirmWithdrawDialog::class.java)
        // The verify dialog opens only after this confirm tap.
        confirm.requireView().findViewById<android.view.View>(R.id.withdraw_confirm_bt).tap()
        val verify = screen.dialog(VerifyOfTransferDialog::class.java).requireView()
        verify.findViewById<android.view.View>(R.id.security_send_tv).tap()
        // The code is requested by the security_send_tv tap just above; waitFor polls until it is
        // stored for DEMO_LOGIN.
        val code = waitFor { StandIn.state.desk.codes[DEMO_LOGIN] }
        verify.findViewById<EditText>(R.id.security_code_et).setText(code)
        verify.findViewById<EditText>(R.id.security_password_et).setText(password)
        verify.findViewById<android.view.View>(R.id.security_confirm_bt).tap()
        return screen
    }

    @Test
    fun withdrawSendsTheAmountAfterFundPasswordAndMailCode() {
        val before = wallet()
        // "0x" followed by 40 hex characters, 42 in all.
        val to = "0x" + "ab12".repeat(10)
        val screen = withdraw(to, FUND_PASSWORD)
        // After the withdrawal the withdraw form is still laid out and the deposit copy button is
        // absent.
        assertTrue(screen.findViewById<android.view.View>(R.id.export_withdraw_address_et).height > 0)
        assertNull(screen.findViewById<android.view.View>(R.id.export_charging_copy_address_btn))

        val detail = waitFor { org.robolectric.Shadows.shadowOf(screen).nextStartedActivity }
        assertEquals(TransferType.COINOUT, detail.getSerializableExtra("EXTRA_DETAIL_TYPE"))
        val w = StandIn.state.assets.withdrawals.first()
        assertEquals(to, w["toAddr"])
        // The stored amount is the typed string "100".
        assertEquals("100", w["transactionAmount"])
        assertAmount(before - BigDecimal(100), wallet())
        assertEquals(screen.getString(R.string.labelExportCoinSuccessful), toast())
    }

    @Test
    fun wrongFundPasswordIsRefused() {
        val before = wallet()
        // The count is taken first, so a refused withdrawal shows as no new entry.
        val count = StandIn.state.assets.withdrawals.size
        val screen = withdraw("0x" + "cd34".repeat(10), "000000")
        // A labelCopied toast is skipped, so the check waits for the refusal message.
        assertEquals("Wrong fund password", waitFor { toast()?.takeIf { it != screen.getString(R.string.labelCopied) } })
        assertEquals(count, StandIn.state.assets.withdrawals.size)
        assertAmount(before, wallet())
    }

    @Test
    fun amountBelowTheChainMinimumKeepsWithdrawOff() {
        // PAGE_FLAG "WITHDRAW" opens the withdraw page without going through the Assets tab.
        val screen = start(ExportCoinActivity::class.java, android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
            ExportCoinActivity::class.java).putExtra("PAGE_FLAG", "WITHDRAW"))
        waitFor { screen.text(R.id.export_withdraw_available_balance).takeIf { it.isNotEmpty() } }
        screen.type(R.id.export_withdraw_address_et, "0x" + "ef56".repeat(10))
        val button = screen.findViewById<android.view.View>(R.id.export_withdraw_withdraw_money_btn)
        screen.type(R.id.export_withdraw_num_et, "9")
        // With 9 the button stays off and with 10 it turns on, so the least allowed amount is
        // above 9 and at most 10.
        assertEquals(false, button.isEnabled)
        screen.type(R.id.export_withdraw_num_et, "10")
        assertEquals(true, button.isEnabled)
        // For an amount of 10 the fee shows as "2.0000".
        assertEquals("2.0000", screen.text(R.id.export_withdraw_service_charge))
    }
}
