/*
 * Opens a phone's fingerprint settings screen for a few brands by matching Build.BRAND against
 * fixed brand names. startFingerprint checks the brands in order and, on the first match, picks a
 * settings package and activity, then passes them to goToSetingPage, which builds an explicit
 * intent. For any other brand it shows a dialog whose confirm button opens the general settings
 * activity. compareTextSame is the only brand test, and it reads the brand captured when the
 * object was built.
 */
package com.zenbeto.ngdes.utils.fingerprint

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import com.zenbeto.ngdes.R

class PhoneInfoCheck {
    /**
     * Read once per instance; every brand comparison uses this value.
     */
    private val brand = Build.BRAND              // 手机品牌
    private val SONY = "sony"
    private val OPPO = "oppo"
    private val HUAWEI = "huawei"
    private val HONOR = "honor"
    private val XIAOMI = "xiaomi"
    private val SAMSUNG = "samsung"


    /**
     * 选择指纹页面
     */
    fun startFingerprint(context: Context) {
        var pcgName: String? = null
        var clsName: String? = null
        // Branches are tried top to bottom and the first match wins; Huawei and Honor lead to the
        // same activity.
        if (compareTextSame(SONY)) {
            pcgName = "com.android.settings"
            clsName = "com.android.settings.Settings\$FingerprintEnrollSuggestionActivity"
        } else if (compareTextSame(OPPO)) {
            pcgName = "com.coloros.fingerprint"
            clsName = "com.coloros.fingerprint.FingerLockActivity"
        }
        else if (compareTextSame(HUAWEI)) {
            pcgName = "com.android.settings"
            clsName = "com.android.settings.fingerprint.FingerprintSettingsActivity"
        }
        else if (compareTextSame(HONOR)) {
            pcgName = "com.android.settings"
            clsName = "com.android.settings.fingerprint.FingerprintSettingsActivity"
        }
        else if (compareTextSame(XIAOMI)) {
            pcgName = "com.android.settings"
            clsName = "com.android.settings.NewFingerprintActivity"
        }
        else {
            // Other brands get a dialog, and settings open only if the user taps the confirm
            // button.
            val builder = AlertDialog.Builder(context)
                .setTitle(context.resources.getString(R.string.title_fingerprint_input))
                .setMessage(context.resources.getString(R.string.tips_to_to_setting_fingerprint))
                .setPositiveButton(context.resources.getString(R.string.label_to_enter)) { dialog, which ->
                    val pckName = "com.android.settings"
                    val className = "com.android.settings.Settings"
                    goToSetingPage(context, pckName, className)
                    dialog.dismiss()
                }
            builder.show()
        }
        // After the dialog branch both names are still null, so this call opens nothing there.
        goToSetingPage(context, pcgName, clsName)
    }

    /**
     * 跳转系统设置指纹页面
     */
    private fun goToSetingPage(context: Context?, pcgName: String?, clsName: String?) {
        // Does nothing unless both names are non-empty and a context is given. If the component is
        // not installed, nothing is opened.
        if (!pcgName.isNullOrEmpty() && !clsName.isNullOrEmpty() && context != null) {
            val intent = Intent()
            val name = ComponentName(pcgName, clsName)
            intent.action = Intent.ACTION_VIEW
            intent.component = name
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 判断String字符是否相同品牌手机
     */
    private fun compareTextSame(flag: String): Boolean {
        var isSame = false
        // Matching ignores case and is true when the brand appears inside the flag; for example,
        // brand "Xiaomi" becomes "XIAOMI", which is found at index 0 of "XIAOMI".
        var newFlag = flag.toUpperCase()
        val newBrand = brand.toUpperCase()
        if (newFlag.indexOf(newBrand) >= 0) {
            isSame = true
        }
        return isSame
    }
}
