/*
 * Shows four preference switches for the signed-in client and writes each change back to storage
 * under that client's id. Each time the screen resumes, initSwitch checks login, loads the stored
 * PreferencesBean, sets the switches from it and keeps it in preferencesBean. Click callbacks
 * change that same bean and persist it through setPreferencesMap. Each switch's first callback
 * after widgetListener runs is ignored and only sets its init flag, so nothing is saved until a
 * later callback.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.PreferencesBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.views.MSwitch

class PreferencesActivity : SkinBaseActivity() {
    /**
     * Stays null until initSwitch finds stored preferences for the client, and while it is null
     * switch changes are not saved.
     */
    var preferencesBean: PreferencesBean? = null

    /**
     * There is one flag per switch, and false means the next callback from that switch is dropped.
     * They are reset only in widgetListener, which runs once from init, so resuming the screen
     * does not reset them.
     */
    var orderInit = false
    var leverInit = false
    var undoAllInit= false
    var closeAllPositionInit = false
    override fun init() {
        findViewById<TextView>(R.id.page_title_text).run {
            text = resources.getString(R.string.label_personal_settinge)

        }
        widgetListener()
    }


    override fun onResume() {
        super.onResume()
        initSwitch()
    }

    /**
     * 初始化开关
     */
    private fun initSwitch() {
        // The first lambda opens sign-in and closes this screen, and the trailing one loads the
        // stored preferences. A null clientId or no stored bean leaves both the switches and
        // preferencesBean unchanged.
        GlobalValue.checkLogin({
            //跳转登陆页面接口
            signin()
            finish()
        }) {
            GlobalValue.loginBean?.clientId?.let {
                Preferences.getPreferences(it)?.let {
                    setSwitch(it)
                    preferencesBean = it
                }
            }
        }
    }

    /**
     * 控件点击事件
     */
    private fun widgetListener() {
        orderInit = false
        leverInit = false
        undoAllInit = false
        closeAllPositionInit = false

        //返回按钮点击接口
        findViewById<LinearLayout>(R.id.back).onTap { finish() }


        // Example: the first callback with true only sets orderInit; a later callback with false
        // sets order = false on the held bean and saves it. The other three switches follow the
        // same pattern.
        findViewById<MSwitch>(R.id.preferences_order).setOnClickListener {
            if (orderInit) {
                preferencesBean?.run {
                    order = it
                    setPreferencesMap(this)
                }
            } else {
                orderInit = true
            }
        }
        findViewById<MSwitch>(R.id.preferences_lever).setOnClickListener {
            if (leverInit) {
                preferencesBean?.run {
                    lever = it
                    setPreferencesMap(this)
                }
            } else {
                leverInit = true
            }
        }
        findViewById<MSwitch>(R.id.preferences_undo_all).setOnClickListener {
            if (undoAllInit) {
                preferencesBean?.run {
                    undoAll = it
                    setPreferencesMap(this)
                }
            } else {
                undoAllInit = true
            }
        }
        findViewById<MSwitch>(R.id.preferences_close_all_position).setOnClickListener {
            if (closeAllPositionInit) {
                preferencesBean?.run {
                    closeAllPosition = it
                    setPreferencesMap(this)
                }
            } else {
                closeAllPositionInit = true
            }
        }

        // All four switches get the same grey background, picked by the night theme. isNight must
        // be non-null here.
        val bgResource = if (GlobalValue.isNight!!) R.drawable.background_black_circular_grey_200_night else R.drawable.background_black_circular_grey_200
        findViewById<MSwitch>(R.id.preferences_order).getBackgroundResource(R.drawable.background_blue_circular,bgResource)
        findViewById<MSwitch>(R.id.preferences_lever).getBackgroundResource(R.drawable.background_blue_circular,bgResource)
        findViewById<MSwitch>(R.id.preferences_undo_all).getBackgroundResource(R.drawable.background_blue_circular,bgResource)
        findViewById<MSwitch>(R.id.preferences_close_all_position).getBackgroundResource(R.drawable.background_blue_circular,bgResource)
    }

    /**
     * Saves the whole bean, not just the changed field, under the current clientId, and does
     * nothing if loginBean or its clientId is null.
     */
    private fun setPreferencesMap(preferencesBean: PreferencesBean) {
        GlobalValue.loginBean?.clientId?.let {
            Preferences.setPreferences(it, preferencesBean)
        }
    }

    /**
     * 设置开关
     * @param preferencesBean PreferencesBean
     */
    private fun setSwitch(preferencesBean: PreferencesBean) {
        // Sets each switch's state from the bean without touching the init flags.
        findViewById<MSwitch>(R.id.preferences_order).run {
            setSwitchIsSeleced(preferencesBean.order)
        }
        findViewById<MSwitch>(R.id.preferences_lever).run {
            setSwitchIsSeleced(preferencesBean.lever)
        }
        findViewById<MSwitch>(R.id.preferences_undo_all).run {
            setSwitchIsSeleced(preferencesBean.undoAll)
        }
        findViewById<MSwitch>(R.id.preferences_close_all_position).run {
            setSwitchIsSeleced(preferencesBean.closeAllPosition)
        }
    }

    override fun setLayout(): Int = R.layout.preferences_layout

}
