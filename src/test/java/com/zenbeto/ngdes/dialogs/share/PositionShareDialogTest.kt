package com.zenbeto.ngdes.dialogs.share

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.widget.TextView
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.PerpetualTestBase
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.ui.fragment.MyPositionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

class PositionShareDialogTest : PerpetualTestBase() {

    // A position's share button shows PositionShareDialog with the position and the
    // account's invitation code; "share" hands the card's image to the system share sheet, with the
    // card's texts on a light ground (the saved image is read back where the invitation code stands).
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sharesAPositionCard() {
        hold("0", 2)
        val trade = openTrade()
        val page = trade.page<MyPositionFragment>()
        tap(page.rows(1).row(0).findViewById(R.id.perpetual_item_title_share_btn))
        val dialog = waitFor { page.childFragmentManager.fragments.filterIsInstance<PositionShareDialog>().firstOrNull() }
        val card = dialog.shareViewLeft
        assertEquals("BTCUSDT", card.findViewById<TextView>(R.id.position_share_left_id).text.toString())
        assertEquals(demo.positions[0].openAvgPrice, card.findViewById<TextView>(R.id.position_share_left_purchase_price).text.toString())
        assertEquals("%", card.findViewById<TextView>(R.id.position_share_left_profit_sign).text.toString())
        assertEquals(demo.recommendCode, card.findViewById<TextView>(R.id.position_share_left_invitation_code).text.toString())
        val saved = ByteArrayOutputStream()
        // The first image this app process saves (Robolectric numbers the inserts from 1).
        val image = Uri.parse("content://media/external/images/media/1")
        shadowOf(NgdesApplication.instance.contentResolver).registerOutputStream(image, saved)
        tap(dialog.requireView().findViewById(R.id.position_share_share))
        val chooser = waitFor { shadowOf(trade.requireActivity()).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/*", send.action to send.type)
        assertEquals(image, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        val code = card.findViewById<TextView>(R.id.position_share_left_invitation_code)
        val bitmap = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        val ground = bitmap.getPixel(bitmap.width - 2, code.top + code.height / 2)
        assertTrue(Integer.toHexString(ground), Color.red(ground) > 200 && Color.green(ground) > 200 && Color.blue(ground) > 200)
    }
}
