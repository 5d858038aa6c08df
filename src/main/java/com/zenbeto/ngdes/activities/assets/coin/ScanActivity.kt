/*
 * Scans a QR code with the camera view and returns the decoded text to the calling activity as a
 * result, then closes. The camera runs only between onStart and onStop. A back button and a
 * flashlight toggle are wired up in init.
 */
package com.zenbeto.ngdes.activities.assets.coin

import android.app.Activity
import android.content.Intent
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.utils.clicks
import kotlinx.android.synthetic.main.activity_scan.*
import timber.log.Timber

class ScanActivity : SkinBaseActivity(), QRCodeView.Delegate {

    companion object {
        /**
         * The decoded text is returned under this key, and callers read it from the result Intent.
         */
        const val EXTRA_SCAN_RESUlT = "EXTRA_SCAN_RESUlT"
    }

    /**
     * Tracks the last toggle rather than asking the hardware, so each tap flips it.
     */
    private var isFlashLightOpened = false


    override fun setLayout(): Int = R.layout.activity_scan

    override fun onStart() {
        super.onStart()
        viewScan.startCamera()
        // Detection starts after the camera opens, and onStop stops the camera, so returning to
        // the screen starts scanning again.
        viewScan.startSpotAndShowRect()
    }

    override fun onStop() {
        super.onStop()
        viewScan.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewScan.onDestroy()
    }

    override fun init() {
        viewScan.setDelegate(this)
        textToggleFlashLight.clicks {
            toggleFlashLight()
        }
        image_back.clicks {
            onBackPressed()
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        // The error is only logged, and the activity stays open with no result set.
        Timber.e("Error: onScanQRCodeOpenCameraError")
    }

    override fun onScanQRCodeSuccess(result: String) {
        Timber.d(result)
        val intent = Intent()
        intent.putExtra(EXTRA_SCAN_RESUlT, result)

        // A successful decode finishes the screen with RESULT_OK and the text as its extra.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun toggleFlashLight() {
        if (isFlashLightOpened) {
            viewScan.closeFlashlight()
            isFlashLightOpened = false
        } else {
            viewScan.openFlashlight()
            isFlashLightOpened = true
        }

    }

}
