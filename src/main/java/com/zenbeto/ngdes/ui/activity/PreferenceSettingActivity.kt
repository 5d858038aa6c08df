/*
 * Builds the personal settings screen: a back button, the current language label, links to the
 * language and exchange-rate screens, and a switch for the floating window. Turning the switch on
 * goes through checkPermission. If overlay permission is missing, the system overlay settings
 * screen is opened with request code 0, and the window stays cancelled until onActivityResult sees
 * that code and checks the permission again. Turning the switch off always cancels the window.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.FloatingUtil
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.views.MSwitch

/**
 * 设置中心页面
 */
class PreferenceSettingActivity : SkinBaseActivity() {

    /**
     * Both hooks called before widgetListener have empty bodies, so only widgetListener has an
     * effect.
     */
    override fun init() {
        viewModelUpdataListener()
        initIntenData()
        widgetListener()
    }

    /**
     * 控件点击事件
     */
    private fun widgetListener() {
        //返回按钮点击
        findViewById<LinearLayout>(R.id.back).onTap { finish() }

        findViewById<TextView>(R.id.page_title_text).run {
            text = getString(R.string.title_personal_settinge)
        }
        //语言
        findViewById<TextView>(R.id.ps_language_tv).run {
            text = Preferences.language.context
        }
        findViewById<LinearLayout>(R.id.ps_language_layout).onTap {
            goToActivity(LanguageActivity::class.java)
        }

        //法币汇率
        findViewById<LinearLayout>(R.id.ps_exchange_rate_layout).onTap {
            goToActivity(ExchangeRateActivity::class.java)
        }

        // The listener receives the switch's new state: true asks for permission before showing
        // the window, and false cancels it directly.
        findViewById<MSwitch>(R.id.floating_switch).setOnClickListener {
            if (it) {
                checkPermission { isOpen ->
                    if (isOpen) {
                        FloatingUtil.show(this)
                    } else {
                        FloatingUtil.cancel()
                    }

                }

            } else {
                FloatingUtil.cancel()
            }
        }
    }

    /**
     * 检查权限
     */
    private fun checkPermission(check: (Boolean) -> Unit) {
        // Overlay permission exists as a runtime setting only from API 23 (M), so below that the
        // callback always gets true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtil.showMessage("当前无权限，请授权")
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    ), 0
                )
                // Reports false right away even though the settings screen has just opened, so the
                // caller cancels the window now. Showing it after the user grants permission is
                // left to onActivityResult, which matches the request code 0 passed here.
                check(false)
            } else {
                check(true)
            }
        } else {
            check(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the overlay settings screen: show the window if permission is now held,
        // else turn the switch off again.
        if (requestCode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) FloatingUtil.show(this)
            else findViewById<MSwitch>(R.id.floating_switch).setSwitchIsSeleced(false)
        }
    }

    private fun initIntenData() {


    }

    private fun viewModelUpdataListener() {

    }

    override fun setLayout(): Int = R.layout.preference_setting_layout

}
