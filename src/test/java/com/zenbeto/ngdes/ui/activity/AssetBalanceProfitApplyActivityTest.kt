/*
 * Tests the savings subscribe and redeem screens reached from AssetBalanceProfitHomeActivity, and
 * each test first opens the savings account through HttpService. apply opens the screen from the
 * chosen dashboard button and enters an amount. It then confirms in
 * AssetBalanceProfitApplyConfirmDialog and waits for the records screen. Each test compares the
 * wallet and the savings amount in StandIn's state before and after.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.View
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.dialogs.AssetBalanceProfitApplyConfirmDialog
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.withAnotherCoinFirst
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

/** Subscribing wallet USDT to savings and redeeming it, from the savings dashboard. */
class AssetBalanceProfitApplyActivityTest : AssetScreenTest() {

    /**
     * Parses the savings amount from its string form; the !! needs the account to exist, so call
     * it only after openSavingAccount.
     */
    private fun held() = BigDecimal(StandIn.state.assets.savings[demo.clientId]!!["amount"].toString())

    private fun applyScreen(button: Int): AssetBalanceProfitApplyActivity {
        val home = start(AssetBalanceProfitHomeActivity::class.java)
        waitFor { home.text(R.id.balance_profit_total_cash_tv).takeIf { it.isNotEmpty() } }
        home.tap(button)
        return next(home, AssetBalanceProfitApplyActivity::class.java)
    }

    private fun apply(button: Int, amount: String) {
        val screen = applyScreen(button)
        waitFor { screen.text(R.id.balance_profit_apply_available_tv).takeIf { it.isNotEmpty() } }
        screen.type(R.id.asset_balance_profit_amount_et, amount)
        assertTrue(screen.findViewById<View>(R.id.buttonApply).isEnabled)
        screen.tap(R.id.buttonApply)
        screen.dialog(AssetBalanceProfitApplyConfirmDialog::class.java).requireView().findViewById<View>(R.id.buttonConfirm).tap()
        next(screen, AssetBalanceProfitRecordsActivity::class.java)
    }

    @Test
    fun subscriptionOffersTheWalletsUsdtWhenAnotherCoinComesFirst() {
        HttpService.mHttpApi.openSavingAccount(Header.tokenHeader).blockingGet()
        // With another coin ahead of USDT, the available text must still hold the wallet's USDT at
        // four places, for example 9000 as 9000.0000.
        demo.withAnotherCoinFirst("wallet") {
            val screen = applyScreen(R.id.buttonApply)
            waitFor { screen.text(R.id.balance_profit_apply_available_tv).takeIf { it.contains(wallet().setScale(4).toPlainString()) } }
        }
    }

    @Test
    fun subscriptionMovesWalletUsdtIntoSavings() {
        HttpService.mHttpApi.openSavingAccount(Header.tokenHeader).blockingGet()
        val wallet = wallet()
        val held = held()
        // Subscribing 1000 moves it one for one: with 5000 held and 20000 in the wallet, savings
        // become 6000 and the wallet 19000.
        apply(R.id.buttonApply, "1000")
        assertAmount(held + BigDecimal(1000), held())
        assertAmount(wallet - BigDecimal(1000), wallet())
    }

    @Test
    fun redemptionMovesSavingsBackToTheWallet() {
        HttpService.mHttpApi.openSavingAccount(Header.tokenHeader).blockingGet()
        // Puts 500 into savings first, so that the 200 redemption has a holding to draw on.
        HttpService.mHttpApi.applySaving(mapOf("amount" to "500", "coin" to "USDT"), Header.tokenHeader).blockingGet()
        val wallet = wallet()
        val held = held()
        apply(R.id.buttonRedemption, "200")
        assertAmount(held - BigDecimal(200), held())
        assertAmount(wallet + BigDecimal(200), wallet())
    }
}
