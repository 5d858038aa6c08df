/*
 * Robolectric test of the withdraw screen's QR scan. It opens ExportCoinActivity in withdraw mode
 * and taps the scan button. An encoded QR image is fed straight into the scan screen's QRCodeView
 * in place of a camera frame. The scan screen's result is then handed back to the withdraw screen
 * by hand, and only the address part must land in the address field.
 */
package com.zenbeto.ngdes.activities.assets.coin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.zenbeto.ngdes.AssetScreenTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.ui.activity.ExportCoinActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Scanning an address's QR code from the withdraw screen fills the address in. */
class ScanActivityTest : AssetScreenTest() {

    @Test
    fun scannedAddressFillsTheWithdrawal() {
        // Camera permission is granted on the shadow application before any activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val withdraw = start(ExportCoinActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            ExportCoinActivity::class.java).putExtra("PAGE_FLAG", "WITHDRAW"))
        withdraw.tap(R.id.export_withdraw_address_scanning)
        // next() takes the activity that the tap on the withdraw screen started.
        val scan = next(withdraw, ScanActivity::class.java)
        // A 42-character address: "0x" followed by twenty repeats of "5a".
        val address = "0x" + "5a".repeat(20)
        // What the camera sees: a QR code of the address with an amount after a colon.
        scan.findViewById<QRCodeView>(R.id.viewScan).decodeQRCode(QRCodeEncoder.syncEncodeQRCode("$address:25", 300, Color.BLACK))

        // The scan screen must have set RESULT_OK by the time decodeQRCode returns.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        // Robolectric does not pass results between activities by itself. The scan screen's code
        // and intent are therefore delivered to the withdraw screen against the intent that screen
        // started for a result.
        shadowOf(withdraw).receiveResult(shadowOf(withdraw).nextStartedActivityForResult.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        // The field must end up holding the address alone, so the ":25" after it is expected to be
        // dropped.
        waitFor { withdraw.text(R.id.export_withdraw_address_et).takeIf { it == address } }
    }
}
