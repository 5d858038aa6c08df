package com.zenbeto.ngdes.ui.fragment

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.ui.activity.LoginActivity
import com.zenbeto.ngdes.ui.activity.MarketDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** Job 5: the home market overview; job 10: customer service from Home (the Qiyu stand-in). */
class HomeFragmentTest : MainGroupTest() {

    @Test
    fun customerServiceOpensForASignedInUser() {
        signIn()
        val main = startMain()
        main.findViewById<View>(R.id.searchListener).performClick()
        val title = main.getString(R.string.title_customer_service_title)
        until { ShadowLog.getLogsForTag("Unicorn").any { it.msg.contains(title) } }
    }

    @Test
    fun customerServiceAsksASignedOutUserToSignIn() {
        val main = startMain()
        main.findViewById<View>(R.id.searchListener).performClick()
        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog() as AlertDialog? }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        started(main, LoginActivity::class.java)
    }
}
