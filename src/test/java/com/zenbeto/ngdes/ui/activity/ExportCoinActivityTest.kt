package com.zenbeto.ngdes.ui.activity

import android.widget.EditText
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.DEMO_LOGIN
import com.zenbeto.ngdes.FUND_PASSWORD
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.ConfirmWithdrawDialog
import com.zenbeto.ngdes.dialogs.VerifyOfTransferDialog
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.utils.TransferType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal

/** Job 39: withdraw from the Assets tab. */
class ExportCoinActivityTest : AssetScreenTest() {

    @Test
    fun withdrawSendsTheAmountAfterFundPasswordAndMailCode() {
        val before = wallet()
        val main = assetsTab()
        main.tap(R.id.imgWithdraw)
        val screen = next(main, ExportCoinActivity::class.java)
        waitFor { screen.text(R.id.export_withdraw_available_balance).takeIf { it.replace(",", "").contains(before.setScale(4).toPlainString()) } }
        val to = "0x" + "ab12".repeat(10)
        screen.type(R.id.export_withdraw_address_et, to)
        screen.type(R.id.export_withdraw_num_et, "100")
        screen.tap(R.id.export_withdraw_withdraw_money_btn)

        val confirm = screen.dialog(ConfirmWithdrawDialog::class.java)
        confirm.requireView().findViewById<android.view.View>(R.id.withdraw_confirm_bt).tap()
        val verify = screen.dialog(VerifyOfTransferDialog::class.java).requireView()
        verify.findViewById<android.view.View>(R.id.security_send_tv).tap()
        val code = waitFor { StandIn.state.desk.codes[DEMO_LOGIN] }
        verify.findViewById<EditText>(R.id.security_code_et).setText(code)
        verify.findViewById<EditText>(R.id.security_password_et).setText(FUND_PASSWORD)
        verify.findViewById<android.view.View>(R.id.security_confirm_bt).tap()

        val detail = waitFor { org.robolectric.Shadows.shadowOf(screen).nextStartedActivity }
        assertEquals(TransferType.COINOUT, detail.getSerializableExtra("EXTRA_DETAIL_TYPE"))
        val w = StandIn.state.assets.withdrawals.first()
        assertEquals(to, w["toAddr"])
        assertEquals("100", w["transactionAmount"])
        assertAmount(before - BigDecimal(100), wallet())
        assertTrue(toast().orEmpty().isNotEmpty())
    }
}
