package com.zenbeto.ngdes.otc

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.dialogs.list.CheckableListDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A bank card is added under the account's own name with the fund password; the bank chooser opens. */
class AddBankCardActivityTest : FiatTestBase() {

    @Test
    fun aCardIsAddedUnderTheAccountsName() {
        // Clearing the trader's methods keeps methodOf(..., "0") null until this test saves, so
        // the refusal check can rely on it.
        book.methods.removeIf { it.owner == trader.clientId }
        val page = open(AddBankCardActivity::class.java)
        assertEquals(page.getString(R.string.label_add_bank_card), page.findViewById<TextView>(R.id.payment_bank_card_title).text.toString())
        val name = page.findViewById<EditText>(R.id.editTextName)
        waitFor { name.text.toString().takeIf { it == trader.clientName } }
        // The name comes from the account and cannot be edited.
        assertEquals(false, name.isEnabled)
        val bank = page.findViewById<TextView>(R.id.textViewBankName)
        tap(bank)
        val chooser = shown<CheckableListDialog> { page.supportFragmentManager }.requireView()
        // The chooser's first row is tapped once its list has a laid-out child.
        tap(waitFor { chooser.findViewById<RecyclerView>(R.id.recycleView).getChildAt(0) })
        // The bank label must still read the choose-bank prompt after that first row is tapped.
        assertEquals(page.getString(R.string.labelPleaseChooseBank), bank.text.toString())
        page.findViewById<EditText>(R.id.editTextCardNo).setText("6222000033334444")
        page.findViewById<EditText>(R.id.editTextBankName).setText("Bank of Example, Main Branch")
        // "000000" is a wrong password here; the page must stay open and show the toast.
        save(page, "000000")
        waitToast("Wrong fund password")
        // A refused password must leave no card in the book.
        assertNull(book.methodOf(trader.clientId, "0"))

        // The same page saves again; each save shows a fresh password dialog.
        save(page, FUND_PASSWORD)
        waitFor { page.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val card = book.methodOf(trader.clientId, "0")!!
        assertEquals(listOf("Wang Wu", "6222000033334444", "Bank of Example, Main Branch"), listOf(card.name, card.account, card.bankName))
    }

    /**
     * Taps Save, waits until a VerifyOfPassDialog is shown, types the password and confirms.
     * Checking the outcome is left to the caller.
     */
    private fun save(page: AddBankCardActivity, password: String) {
        tap(page.findViewById<Button>(R.id.buttonSave))
        val verify = shown<VerifyOfPassDialog> { page.supportFragmentManager }.requireView()
        verify.findViewById<EditText>(R.id.security_password_et).setText(password)
        tap(verify.findViewById<Button>(R.id.security_confirm_bt))
    }
}
