/*
 * Drives the main screen and checks its home tab against StandIn.state: the three quoted pairs,
 * the first announcement's title, a last price that matches the server's and changes between
 * pushes, the detail screen a pair opens, and customer service for signed-in and signed-out users.
 */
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

/** The home market overview; customer service from Home (the Qiyu stand-in). */
class HomeFragmentTest : MainGroupTest() {

    @Test
    fun quotesFollowTheServersMarketsAndOpenTheirDetail() {
        val main = startMain()
        val text = { id: Int -> main.findViewById<TextView>(id).text.toString() }
        until { text(R.id.textViewLabelPairA) == "BTCUSDT" }
        assertEquals("ETHUSDT", text(R.id.textViewLabelPairB))
        assertEquals("LTCUSDT", text(R.id.textViewLabelPairC))
        until { text(R.id.text_notice) == StandIn.state.announcements[0]["title"] }

        // The last price is one the server quoted within the last seconds, and moves with its pushes.
        val btc = StandIn.state.contract("BTCUSDTPERP")!!
        // (every 10 ms of the last 10 s: the price moves less than a tick in 10 ms)
        val recent = { (0..1000).map { StandIn.state.price(btc, System.currentTimeMillis() - it * 10L).toPlainString() }.toSet() }
        // A shown price counts as recent if it equals the server's price at any of 1001 instants,
        // 0 to 10 000 ms back; recent() is recomputed on each check, so the window moves with the
        // clock.
        until { text(R.id.text_view_pair_a_last_price) in recent() }
        val first = text(R.id.text_view_pair_a_last_price)
        // Waiting for a different text proves a later push reached the view; the check below shows
        // the new value is also a server price.
        until { text(R.id.text_view_pair_a_last_price) != first }
        assertTrue(text(R.id.text_view_pair_a_last_price) in recent())

        main.findViewById<View>(R.id.layout_btc_usdt).performClick()
        // The detail screen is keyed by the contract id BTCUSDTPERP, not the label BTCUSDT that
        // Home shows.
        assertEquals("BTCUSDTPERP", started(main, MarketDetailActivity::class.java).getStringExtra("EXTRA_MARKET_ID"))
    }

    @Test
    fun customerServiceOpensForASignedInUser() {
        signIn()
        val main = startMain()
        main.findViewById<View>(R.id.searchListener).performClick()
        val title = main.getString(R.string.title_customer_service_title)
        // Signed in, the tap opens the customer service session directly, seen here only as a log
        // entry under the tag Unicorn that contains the localized title.
        until { ShadowLog.getLogsForTag("Unicorn").any { it.msg.contains(title) } }
    }

    @Test
    fun customerServiceAsksASignedOutUserToSignIn() {
        val main = startMain()
        main.findViewById<View>(R.id.searchListener).performClick()
        // Signed out, a dialog appears instead, and its positive button leads to LoginActivity.
        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog() as AlertDialog? }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        started(main, LoginActivity::class.java)
    }
}
