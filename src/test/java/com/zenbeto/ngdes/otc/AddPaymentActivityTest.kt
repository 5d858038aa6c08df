/*
 * Robolectric test of AddPaymentActivity opened from PaymentsActivity. Choosing a bank card when
 * one already exists must show a toast and start nothing. Choosing WeChat Pay must start
 * AddWechatActivity for a result, and an OK result coming back must finish the chooser.
 */
package com.zenbeto.ngdes.otc

import android.content.Intent
import android.widget.TextView
import com.zenbeto.ngdes.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Adding a payment method opens the type chooser, which refuses a type already added. */
class AddPaymentActivityTest : FiatTestBase() {

    @Test
    fun theChooserOpensTheChosenTypeAndRefusesOneAlreadyAdded() {
        val payments = open(PaymentsActivity::class.java)
        // Waits for the payments page to show the existing card before adding.
        waitFor { payments.findViewById<TextView>(R.id.payment_bank_no).text.takeIf { it.isNotEmpty() } }
        tap(payments.findViewById(R.id.buttonAdd))
        // The chooser is opened with the intent the payments page started.
        val add = open(AddPaymentActivity::class.java, next(payments))

        tap(add.findViewById(R.id.layoutBankCard))
        waitToast("A bank card is already added")
        // A refused type must not start any activity.
        assertNull(shadowOf(add).nextStartedActivity)

        tap(add.findViewById(R.id.layoutWechat))
        // The activity is started for a result, which is what lets receiveResult below reach the
        // chooser.
        val started = shadowOf(add).nextStartedActivityForResult
        assertEquals(AddWechatActivity::class.java.name, started.intent.component?.className)

        // A method added there closes the chooser too.
        shadowOf(add).receiveResult(started.intent, android.app.Activity.RESULT_OK, Intent())
        assertEquals(true, add.isFinishing)
    }
}
