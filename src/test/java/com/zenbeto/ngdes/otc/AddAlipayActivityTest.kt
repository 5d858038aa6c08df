package com.zenbeto.ngdes.otc

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A Alipay account is added under the account's own name with the fund password. */
class AddAlipayActivityTest : FiatTestBase() {

    @Test
    fun anAccountIsAddedUnderTheAccountsName() {
        val page = open(AddAlipayActivity::class.java)
        val name = page.findViewById<EditText>(R.id.editTextName)
        // The name arrives after the page has loaded, so it is waited for.
        waitFor { name.text.toString().takeIf { it == trader.clientName } }
        val save = page.findViewById<Button>(R.id.buttonSave)
        // Save stays disabled while the account field is empty.
        assertEquals(false, save.isEnabled)
        page.findViewById<EditText>(R.id.editTextAccount).setText("wangwu@alipay.example")
        assertEquals(true, save.isEnabled)

        tap(save)
        val verify = shown<VerifyOfPassDialog> { page.supportFragmentManager }.requireView()
        verify.findViewById<EditText>(R.id.security_password_et).setText(FUND_PASSWORD)
        tap(verify.findViewById<Button>(R.id.security_confirm_bt))

        waitFor { page.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // methodOf gives null until a method is saved, so !! fails the test if the save never
        // reached the book.
        val added = book.methodOf(trader.clientId, "1")!!
        // The stored name must be the trader's own name, since the page only prefilled it.
        assertEquals(listOf("Wang Wu", "wangwu@alipay.example"), listOf(added.name, added.account))
    }
}
