/*
 * Opens the payments screen from the fiat tab's menu with two methods set up: the bank card from
 * the base setup and a type "1" account added here. It checks how the two are shown, turns the
 * card off with its switch, and then follows the modify link, which must open the card editor in
 * edit mode.
 */
package com.zenbeto.ngdes.otc

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import org.junit.Assert.assertEquals
import org.junit.Test

/** The fiat tab's menu opens the user's payment methods; a switch turns one off, which then can be changed. */
class PaymentsActivityTest : FiatTestBase() {

    @Test
    fun theMethodsAreListedAndASwitchTurnsOneOff() {
        val alipay = book.method(trader.clientId, "1", trader.clientName, "wangwu@alipay.example")
        val card = book.methodOf(trader.clientId, "0")!!
        val main = fiatTab()
        // The ads tell the app the user's identity check has passed, which the menu entry needs.
        waitFor { rows(adList(main, 1).requireView().findViewById(R.id.recycleView), R.id.buttonTrade).takeIf { it.isNotEmpty() } }
        val fiat = main.supportFragmentManager.fragments.filterIsInstance<FiatFragment>().first()
        tap(fiat.requireView().findViewById(R.id.fiatImageViewMore))
        val menu = shown<SingleChoiceDialog> { fiat.childFragmentManager }
        // The menu's second row opens the payments page; its first row opens the order history.
        waitFor { menu.requireView().findViewById<RecyclerView>(R.id.recycleView).getChildAt(1) }.performClick()
        val page = open(PaymentsActivity::class.java, next(main))

        // The card number shows once the page has loaded the methods.
        waitFor { page.findViewById<TextView>(R.id.payment_bank_no).text.takeIf { it == card.account } }
        assertEquals(alipay.account, page.findViewById<TextView>(R.id.payment_alipay_account).text.toString())
        // The Alipay layout is shown and the WeChat layout is GONE, since only a bank card and the
        // type "1" account exist for the trader.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.layoutAlipay, R.id.layoutWechat).map { page.findViewById<View>(it).visibility })
        val switch = page.findViewById<SwitchCompat>(R.id.switchBankCard)
        assertEquals(true, switch.isChecked)

        // The switch starts checked because the card is on; tapping it sends the change, confirmed
        // by a toast and by status "0" in the book.
        tap(switch)
        waitToast("Turned off")
        assertEquals("0", card.status)
        idle(1000)
        tap(page.findViewById(R.id.textViewModifyBankCard))
        val modify = next(page)
        assertEquals(AddBankCardActivity::class.java.name, modify.component?.className)
        // The intent must carry MODE_EDIT; MODE_DEFAULT is what gets read if EXTRA_MODE is absent.
        assertEquals(MODE_EDIT, modify.getIntExtra(EXTRA_MODE, MODE_DEFAULT))
    }
}
