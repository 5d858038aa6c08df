/*
 * Adds a withdrawal address from the address list screen opened for TRC20, then checks what the
 * server saves or refuses. Saving needs the fund password, entered through its dialog. A refused
 * address stops before that dialog and leaves the saved list as it was.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.FUND_PASSWORD
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** A withdrawal address added from the address list, checked by the server and saved with the fund password. */
class AddWithdrawMoneyAddressActivityTest : AssetScreenTest() {

    /**
     * Opens the address list with chain type TRC20, lets it settle for half a second, and follows
     * its add button to the add screen.
     */
    private fun addScreen(): AddWithdrawMoneyAddressActivity {
        val list = start(WithdrawMoneyAddressSwitchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WithdrawMoneyAddressSwitchActivity::class.java).putExtra("CHAIN_TYPE", "TRC20"))
        idle(500)
        list.tap(R.id.switch_address_add_address_btn)
        return next(list, AddWithdrawMoneyAddressActivity::class.java)
    }

    @Test
    fun addressIsSavedForTheChosenChain() {
        val screen = addScreen()
        // A 34-character address: T, then three copies of a 10-character block, then abc.
        val address = "T" + "Q7v3Lk9Zp2".repeat(3) + "abc"
        // The TRC20 button is tapped before typing, and the address is then saved under TRC20.
        screen.tap(R.id.add_address_trc20_btn)
        screen.type(R.id.add_address_address_et, address)
        screen.type(R.id.add_address_remarks, "cold wallet")
        screen.tap(R.id.add_address_confirm_btn)
        val pass = screen.dialog(VerifyOfPassDialog::class.java).requireView()
        pass.findViewById<EditText>(R.id.security_password_et).setText(FUND_PASSWORD)
        pass.findViewById<View>(R.id.security_confirm_bt).tap()

        // The screen finishes once the save is done; only after that is the last stored address
        // checked.
        waitFor { screen.isFinishing.takeIf { it } }
        val saved = StandIn.state.assets.addresses.last()
        // The saved entry keeps the address, the chain, the remark and the signed-in account's
        // client id.
        assertEquals(listOf(address, "TRC20", "cold wallet", demo.clientId),
            listOf(saved["coinAddr"], saved["chainType"], saved["remark"], saved["clientId"]))
    }

    @Test
    fun anAddressNotOfTheChainIsRefused() {
        val screen = addScreen()
        // Counted beforehand, so the test can show that the refusal adds nothing.
        val count = StandIn.state.assets.addresses.size
        screen.type(R.id.add_address_address_et, "0x1234")
        screen.type(R.id.add_address_remarks, "typo")
        screen.tap(R.id.add_address_confirm_btn)
        // No chain button is tapped here, and the refusal of 0x1234 names ERC20.
        assertEquals("Not a ERC20 address", waitFor { toast() })
        // The fund password dialog never opens for a refused address.
        assertTrue(screen.supportFragmentManager.fragments.none { it is VerifyOfPassDialog })
        assertEquals(count, StandIn.state.assets.addresses.size)
    }
}
