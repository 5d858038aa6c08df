/*
 * Opens the system Wi-Fi settings screen by starting an ACTION_WIFI_SETTINGS intent from the given
 * main activity.
 */
package com.zenbeto.ngdes.ui.fragment

import android.content.Intent
import android.provider.Settings
import com.zenbeto.ngdes.ui.activity.NewMainActivity

class WifiSettingsOpener(private val activity: NewMainActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        activity.startActivity(intent)
    }
}
