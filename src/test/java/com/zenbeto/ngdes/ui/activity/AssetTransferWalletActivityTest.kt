/*
 * Tests the screen for transfers between the user's own accounts. It is reached either from the
 * Assets tab's change button or by an Intent from perpetualSource() with PERPETUAL as
 * EXTRA_SOURCE. Each test waits for the source balance to show and then idles, because every
 * arrival of the balance clears the amount field. Only after that does it type an amount. The
 * checks cover the record and both balances after a confirmed transfer, the typed amount capped at
 * the balance, USDT chosen when another coin is listed first, and the GoSettingDialog question
 * coming back after recreation.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.AssetTransferRecordBean
import com.zenbeto.ngdes.dialogs.GoSettingDialog
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.withAnotherCoinFirst
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** Transfers between own accounts, started from the Assets tab's wallet page. */
class AssetTransferWalletActivityTest : AssetScreenTest() {

    /** The page opened with the perpetual account as the source. */
    private fun perpetualSource() = Intent(RuntimeEnvironment.getApplication(), AssetTransferWalletActivity::class.java)
        .putExtra("EXTRA_SOURCE", TransferAccountType.PERPETUAL)

    @Test
    fun transferMovesTheAmountBetweenOwnAccounts() {
        // Both balances are read before the transfer, so the end checks show that 250 left one
        // account and reached the other.
        val wallet = wallet()
        val perpetual = demo.balance("perpetual")
        val main = assetsTab()
        main.tap(R.id.imgChange)
        val screen = next(main, AssetTransferWalletActivity::class.java)
        waitFor { screen.text(R.id.asset_transfer_wallet_balance_tv).takeIf { it.contains(wallet.setScale(4).toPlainString()) } }
        idle(1000) // the balance is loaded on create and on resume; each arrival clears the amount
        screen.type(R.id.asset_transfer_wallet_amount_et, "250")
        // Tapping asset_flow_records_detail_cancel_bt brings up GoSettingDialog, and its buttonOk
        // sends the transfer.
        screen.tap(R.id.asset_flow_records_detail_cancel_bt)
        screen.dialog(GoSettingDialog::class.java).requireView().findViewById<android.view.View>(R.id.buttonOk).tap()

        val detail = waitFor { shadowOf(screen).nextStartedActivity }
        assertEquals(TransferType.TRANSFERWALLET, detail.getSerializableExtra("EXTRA_DETAIL_TYPE"))
        val record = StandIn.state.assets.transfers.first()
        // The detail screen receives the same record that was stored, matched by recordId.
        assertEquals(record["recordId"], (detail.getSerializableExtra("EXTRA_DETAIL_INFO") as AssetTransferRecordBean).recordId)
        assertEquals("23", record["transactionType"])
        assertAmount(wallet - BigDecimal(250), wallet())
        // For example, a wallet of 1000 and a perpetual of 0 become 750 and 250.
        assertAmount(perpetual + BigDecimal(250), demo.balance("perpetual"))
    }

    @Test
    fun amountIsCappedAtTheSourceBalance() {
        val screen = start(AssetTransferWalletActivity::class.java, perpetualSource())
        val balance = demo.balance("perpetual").setScale(4).toPlainString()
        waitFor { screen.text(R.id.asset_transfer_wallet_balance_tv).takeIf { it.contains(balance) } }
        idle(1000) // the balance is loaded on create and on resume; each arrival clears the amount
        // One more than the balance, e.g. 501 against 500; the field must end up holding the
        // balance text "500.0000".
        screen.type(R.id.asset_transfer_wallet_amount_et, (demo.balance("perpetual") + BigDecimal.ONE).toPlainString())
        assertEquals(balance, screen.text(R.id.asset_transfer_wallet_amount_et))
    }

    @Test
    fun balanceIsTheSourceAccountsUsdtWhenAnotherCoinComesFirst() {
        // The wait inside the block is the only check: the balance must be the perpetual account's
        // USDT amount.
        demo.withAnotherCoinFirst("perpetual") {
            val screen = start(AssetTransferWalletActivity::class.java, perpetualSource())
            waitFor { screen.text(R.id.asset_transfer_wallet_balance_tv).takeIf { it.contains(demo.balance("perpetual").setScale(4).toPlainString()) } }
        }
    }

    @Test
    fun transferQuestionIsRebuiltAfterARotation() {
        // The controller is kept, not only the activity, so recreate() can be called on it later.
        val controller = Robolectric.buildActivity(AssetTransferWalletActivity::class.java, perpetualSource()).setup()
        // Any text with a dot counts as a loaded balance here; the exact amount is not needed.
        waitFor { controller.get().text(R.id.asset_transfer_wallet_balance_tv).takeIf { it.contains(".") } }
        idle(1000) // the balance is loaded on create and on resume; each arrival clears the amount
        controller.get().type(R.id.asset_transfer_wallet_amount_et, "10")
        controller.get().tap(R.id.asset_flow_records_detail_cancel_bt)
        controller.get().dialog(GoSettingDialog::class.java)
        // The second dialog() call passes only if the new activity instance shows GoSettingDialog
        // again.
        controller.recreate()
        controller.get().dialog(GoSettingDialog::class.java)
    }
}
