/*
 * Tests the line switch screen, reached from Home through the personal page. First, a second line
 * pointing at the same server under localhost is published, so the list has two rows. The screen's
 * check must add a record for the first line to StandIn.state.networkRecords. Tapping the second
 * row must then change AppClient.base_http_url and tick that row. The second test checks that the
 * countdown text reappears after a pause and resume.
 */
package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.network.AppClient
import com.zenbeto.ngdes.standin.Line
import com.zenbeto.ngdes.standin.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The line check reports its results to the server, and a tapped line becomes the app's line. */
class NetworkSwitchActivityTest : MainGroupTest() {

    @Test
    fun checkIsReportedAndATappedLineIsUsed() {
        val state = StandIn.state
        val first = state.lines[0]
        // The same server under its other name, as a second line.
        val second = Line("2", first.domain.replace("127.0.0.1", "localhost"), first.wsDomain.replace("127.0.0.1", "localhost"))
        publish(state.lines, second)
        // The record count is taken before the screen opens, so only records added by this
        // screen's check pass the wait below.
        val reported = state.networkRecords.size

        val main = startMain()
        main.findViewById<View>(R.id.showAccountListener).performClick()
        val personal = open<PersonalActivity>(started(main, PersonalActivity::class.java))
        personal.findViewById<View>(R.id.personal_line).performClick()
        val lines = open<NetworkSwitchActivity>(started(personal, NetworkSwitchActivity::class.java))

        val rows = lines.findViewById<RecyclerView>(R.id.recyclerView)
        until { state.networkRecords.size > reported }
        val record = state.networkRecords.last()
        assertEquals("https://${first.domain}", record["domain"])
        assertTrue(record.containsKey("wsDelay"))

        until { rows.childCount == 2 }
        rows.getChildAt(1).performClick()
        until { AppClient.base_http_url == "https://${second.domain}" }
        until { rows.getChildAt(1).findViewById<CheckBox>(R.id.item_check_box).isChecked }
    }

    @Test
    fun countdownRunsAgainWhenThePageComesBack() {
        val controller = launch(NetworkSwitchActivity::class.java, null)
        val period = controller.get().findViewById<TextView>(R.id.network_period)
        until { period.text.isNotEmpty() }
        // Only pause and resume run here; the activity is not recreated, so the same period view
        // is read again.
        controller.pause()
        controller.resume()
        until { period.text.isNotEmpty() }
    }
}
