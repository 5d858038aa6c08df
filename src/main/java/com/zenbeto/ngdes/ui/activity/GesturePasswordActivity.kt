/*
 * Runs a two-step gesture password setup: each completed pattern becomes a string of hit cell
 * indices and goes to the view model, and its pwdUpdata LiveData then drives pwdUpdata(). That
 * method reads onePwd and twoPwd from the view model and picks the prompt, the locker status and
 * whether to clear the drawn pattern. When the second drawing equals the first, it writes the
 * pattern to Preferences.gesture. The back button only finishes the activity and saves nothing.
 */
package com.zenbeto.ngdes.ui.activity

import androidx.lifecycle.Observer
import com.github.ihsg.patternlocker.DefaultLockerNormalCellView
import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.GesturePasswordViewModel
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.views.RippleLockerHitCellView
import kotlinx.android.synthetic.main.gesture_password_layout.*

class GesturePasswordActivity : SkinBaseActivity() {
    private val viewModel: GesturePasswordViewModel by lazy {
        getViewModel(this, GesturePasswordViewModel::class.java)
    }

    override fun init() {
        initLockerView()

        widgetListener()

        viewModelUpdataListener()
    }

    private fun initLockerView() {
        var normalCellView = gpwd_locker_view.normalCellView as DefaultLockerNormalCellView
        val styleDecorator = normalCellView.styleDecorator;

        // Hit cells reuse the colours of the default cell style
        val hitCellView = RippleLockerHitCellView().setHitColor(styleDecorator.hitColor).setErrorColor(styleDecorator.errorColor)
        gpwd_locker_view.hitCellView = hitCellView
        gpwd_locker_view.hitCellView
    }

    private fun widgetListener() {
        gpwd_back.onTap {
            finish()
        }
        gpwd_locker_view.setOnPatternChangedListener(object : OnPatternChangeListener {
            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                // The indices are joined in hit order with no separator, so hits on cells 0, 4 and
                // 8 give "048".
                var pwd = ""
                hitIndexList.forEach {
                    pwd += it
                }
                viewModel.setPwd(pwd)
            }

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {
            }

            override fun onStart(view: PatternLockerView) {
            }

            override fun onClear(view: PatternLockerView) {
            }
        })
    }

    // Picks the screen state from the two stored drawings. If only the first is set (twoPwd empty,
    // onePwd not), it asks for a repeat and clears the pattern. If both are set and equal, the
    // pattern is saved. If both are set but differ, the error text shows. Anything else, such as
    // both empty, goes back to the first prompt.
    private fun pwdUpdata() {
        when {
            viewModel.twoPwd.isEmpty() && !viewModel.onePwd.isEmpty() -> {
                gpwd_tips.text = getString(R.string.tips_gesture_password_setting_again)
                gpwd_locker_view.updateStatus(false)
                gpwd_locker_view.clearHitState()
            }
            viewModel.twoPwd.isNotEmpty() -> {
                when {
                    // Only an exact string match counts, so the same cells hit in another order,
                    // such as "048" and "840", fail.
                    viewModel.twoPwd == viewModel.onePwd -> {
                        gpwd_locker_view.updateStatus(false)
                        gpwd_tips.text = getString(R.string.labelSetSucceed)
                        passwordSettingSuccess()
                    }
                    else -> {
                        gpwd_tips.text = getString(R.string.tips_gesture_password_setting_error)
                        gpwd_locker_view.updateStatus(true)
                    }
                }
            }
            else -> {
                gpwd_tips.text = getString(R.string.tips_gesture_password_setting)
                gpwd_locker_view.updateStatus(true)
                gpwd_locker_view.clearHitState()
            }
        }
    }

    private fun viewModelUpdataListener() {
        // Null values are ignored. Any non-null value, whatever it holds, makes the method re-read
        // the whole view model state.
        viewModel.pwdUpdata.observe(this, Observer { b ->
            b?.let {
                pwdUpdata()
            }
        })

    }

    private fun passwordSettingSuccess() {
        // Stored as drawn: the hit cell indices joined with no separator.
        Preferences.gesture = viewModel.onePwd
    }

    override fun setLayout(): Int = R.layout.gesture_password_layout

}
