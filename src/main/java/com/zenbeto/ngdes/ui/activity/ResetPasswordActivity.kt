/*
 * A password-reset screen that sets a new password for the account and verification code carried
 * in the launching Intent. Each of the two password fields gets a focus listener that recolors its
 * underline and reveals its tip the first time it is focused. Each field also gets a text watcher
 * that strips surrounding spaces, shows or hides the clear button and the format error, and
 * reports compliance back to setPasswordIsCompliance. The submit button is enabled only while both
 * fields are compliant. Submitting checks that the entries match, then calls the view model, whose
 * LiveData drives the progress dialog and, on success, opens the success screen and finishes with
 * RESULT_OK.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.ResetPasswordViewModel
import com.zenbeto.ngdes.utils.StringUtil
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.onClick
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class ResetPasswordActivity : SkinBaseActivity() {

    companion object {
        /**
         * Intent extra keys that callers use to pass the account and verification code in; both
         * are read lazily below.
         */
        val ACCOUNT = "ACCOUNT"
        val VERIFICATION_CODE = "VERIFICATION_CODE"

        val RESET_PASSWORD_SUCCESS = 11
    }

    /**
     * Read lazily because an Activity's intent is not available while its fields are initialized;
     * this is null when the extra is absent, which resetPassword turns into an empty string.
     */
    private val account: String? by lazy {
        intent?.getStringExtra(ACCOUNT)
    }
    private val verificationCode: String? by lazy {
        intent?.getStringExtra(VERIFICATION_CODE)
    }

    private val viewModel by lazy {
        getViewModel(this, ResetPasswordViewModel::class.java)
    }

    /**
     * Despite the names, true means the password is shown as plain text. Both start false, so the
     * first tap reveals the text.
     */
    private var newPasswordIsGone = false
    private var confirmPasswordIsGone = false

    /**
     * Set only through setPasswordIsCompliance by the text watchers. Both start false, so submit
     * stays disabled until each field has passed StringUtil.checkPassword.
     */
    private var newPasswordCompliance = false
    private var confirmPasswordCompliance = false

    override fun setLayout(): Int {
        setStatusBarLightMode(false)

        // The !! throws if GlobalValue.isNight has not been set before this screen builds its
        // layout.
        val night = GlobalValue.isNight!!
        setBackgroundColor(if (night) R.color.background_ffffff_night else R.color.colorBlue)

        return R.layout.reset_password_layout
    }

    /**
     * Applies the night or day variants to the underlines, clear icons and visibility icons, then
     * wires the widgets and observes the view model.
     */
    override fun init() {
        val night = GlobalValue.isNight!!
        if (night) {
            findViewById<View>(R.id.reset_line1).setBackgroundColor(resources.getColor(R.color.line_2E72FB_night))
            findViewById<View>(R.id.reset_line2).setBackgroundColor(resources.getColor(R.color.line_2E72FB_night))

            findViewById<CheckBox>(R.id.reset_new_password_delete_cb).setBackgroundResource(R.mipmap.ic_delete_input_blue)
            findViewById<CheckBox>(R.id.reset_confirm_password_delete_cb).setBackgroundResource(R.mipmap.ic_delete_input_blue)

            findViewById<CheckBox>(R.id.reset_new_password_visible_or_gone_cb).setBackgroundResource(R.drawable.check_visible_or_gone_grey_blue)
            findViewById<CheckBox>(R.id.reset_confirm_password_visible_or_gone_cb).setBackgroundResource(R.drawable.check_visible_or_gone_grey_blue)

        } else {
            findViewById<View>(R.id.reset_line1).setBackgroundColor(resources.getColor(R.color.line_2E72FB))
            findViewById<View>(R.id.reset_line2).setBackgroundColor(resources.getColor(R.color.line_2E72FB))

            findViewById<CheckBox>(R.id.reset_new_password_delete_cb).setBackgroundResource(R.drawable.ic_delete_blue)
            findViewById<CheckBox>(R.id.reset_confirm_password_delete_cb).setBackgroundResource(R.drawable.ic_delete_blue)

            findViewById<CheckBox>(R.id.reset_new_password_visible_or_gone_cb).setBackgroundResource(R.drawable.check_visible_or_gone_white_blue)
            findViewById<CheckBox>(R.id.reset_confirm_password_visible_or_gone_cb).setBackgroundResource(R.drawable.check_visible_or_gone_white_blue)
        }

        widgetListener()

        viewModelListener()
    }

    private fun widgetListener() {
        //提交按钮 - 禁止
        findViewById<Button>(R.id.reset_confirm_btn).apply {
            // Selected together with disabled marks the inactive look; setPasswordIsCompliance
            // always changes both flags together.
            isSelected = true
            isEnabled = false
        }

        //返回按钮
        findViewById<LinearLayout>(R.id.reset_back).onTap {
            finish()
        }

        //提交按钮
        findViewById<Button>(R.id.reset_confirm_btn).onTap {
            resetPassword()
        }

        //输入框聚焦
        findViewById<EditText>(R.id.reset_new_password_et).onFocusChangeListener =
                MOnFocusChangeListener(
                        findViewById<View>(R.id.reset_line1),
                        findViewById<TextView>(R.id.reset_password_error_tip_top)
                )
        findViewById<EditText>(R.id.reset_confirm_password_et).onFocusChangeListener =
            MOnFocusChangeListener(
                    findViewById<View>(R.id.reset_line2),
                    findViewById<TextView>(R.id.reset_password_error_tip_bottom)
            )

        //清除按钮
        findViewById<LinearLayout>(R.id.reset_new_password_delete).onClick {
            // Emptying the field fires MTextWatcher again, which re-runs the password check on the
            // empty text and updates compliance.
            findViewById<LinearLayout>(R.id.reset_new_password_delete).visibility = View.GONE
            findViewById<EditText>(R.id.reset_new_password_et).setText("")
        }
        findViewById<LinearLayout>(R.id.reset_confirm_password_delete).onClick {
            findViewById<LinearLayout>(R.id.reset_confirm_password_delete).visibility = View.GONE
            findViewById<EditText>(R.id.reset_confirm_password_et).setText("")
        }

        //检测输入框输入
        findViewById<EditText>(R.id.reset_new_password_et).addTextChangedListener(
                MTextWatcher(
                        findViewById<EditText>(R.id.reset_new_password_et),
                        findViewById<LinearLayout>(R.id.reset_new_password_delete),
                        findViewById<TextView>(R.id.reset_password_error_tip_top),
                        ::setPasswordIsCompliance
                )
        )
        findViewById<EditText>(R.id.reset_confirm_password_et).addTextChangedListener(
                MTextWatcher(
                        findViewById<EditText>(R.id.reset_confirm_password_et),
                        findViewById<LinearLayout>(R.id.reset_confirm_password_delete),
                        findViewById<TextView>(R.id.reset_password_error_tip_bottom),
                        ::setPasswordIsCompliance
                )
        )

        //可见或不可见
        findViewById<LinearLayout>(R.id.reset_new_password_visible_or_gone).onClick {
            // The flag is flipped first so setInputType receives the new state.
            newPasswordIsGone = !newPasswordIsGone
            setInputType(findViewById<EditText>(R.id.reset_new_password_et), newPasswordIsGone, findViewById<CheckBox>(R.id.reset_new_password_visible_or_gone_cb))
        }
        findViewById<LinearLayout>(R.id.reset_confirm_password_visible_or_gone).onClick {
            confirmPasswordIsGone = !confirmPasswordIsGone
            setInputType(findViewById<EditText>(R.id.reset_confirm_password_et), confirmPasswordIsGone, findViewById<CheckBox>(R.id.reset_confirm_password_visible_or_gone_cb))
        }

    }

    /*** 重置密码 */
    private fun resetPassword() {
        // Trimming here is a second guard, because MTextWatcher already strips spaces at both ends
        // of the field.
        val newPassword = findViewById<EditText>(R.id.reset_new_password_et).text.toString().trim()
        val confirmPassword = findViewById<EditText>(R.id.reset_confirm_password_et).text.toString().trim()

        // Only equality is checked here, since the button can only be tapped once both fields pass
        // the format check. For example, "abc1" against "abc2" shows the differentPassword toast
        // and sends nothing.
        if (newPassword == confirmPassword) {
            UIUtil.hideKeyboard(this, findViewById<EditText>(R.id.reset_confirm_password_et))
            // Missing account or code extras are sent as empty strings rather than null.
            viewModel.resetPassword(account ?: "", newPassword, confirmPassword, verificationCode ?: "")
        } else ToastUtil.showMessage(R.string.differentPassword)
    }

    /** 设置InputType(显示或隐藏密码) */
    private fun setInputType(editText: EditText, isView: Boolean, cb: CheckBox) {
        // If isView is true, HideReturnsTransformationMethod shows the characters; otherwise
        // PasswordTransformationMethod masks them.
        editText.transformationMethod = if (isView) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        // Keeps the cursor at the end of the text after the transformation changes.
        editText.setSelection(editText.text.toString().length)
        // The checkbox is flipped rather than set from isView, so it matches the flag only as long
        // as every toggle goes through this method.
        cb.isChecked = !cb.isChecked
    }

    /**
     * 设置密码是否合规
     */
    private fun setPasswordIsCompliance(id: Int, isCompliance: Boolean) {
        // An unknown id changes neither flag, but the button state is still recomputed below.
        when (id) {
            R.id.reset_new_password_et -> newPasswordCompliance = isCompliance
            R.id.reset_confirm_password_et -> confirmPasswordCompliance = isCompliance
        }
        if (newPasswordCompliance && confirmPasswordCompliance) { //都合规
            findViewById<Button>(R.id.reset_confirm_btn).apply {
                isSelected = false
                isEnabled = true
            }
        } else {
            findViewById<Button>(R.id.reset_confirm_btn).apply {
                isSelected = true
                isEnabled = false
            }
        }
    }

    /*** 重置密码成功 */
    private fun resetPasswordSuccess() {
        val intent = Intent(this, SuccessActvity::class.java)
        // Tells the success screen that it was opened from a password reset.
        intent.putExtra(SuccessActvity.COME_IN_FLAG, SuccessActvity.RESETPASSWORD_FLAG)
        startActivity(intent)
        // The result is set before finish() so the calling activity receives it.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun viewModelListener() {
        // True shows the progress dialog and false dismisses it.
        viewModel.progressUpdate.observe(this, Observer {
            if (it) progressShow() else progressDismis()
        })
        viewModel.resetPasswordUpdate.observe(this, Observer {
            // A false value is ignored, so the user stays on this screen and can retry.
            if (it) resetPasswordSuccess()
        })

    }

    /**
     * 输入框监听
     */
    class MOnFocusChangeListener(val lineView: View, val tipView: TextView) : View.OnFocusChangeListener {

        /**
         * Set once and never reset. After valid input hides the tip, focusing the field again will
         * not bring it back; only the text watcher can.
         */
        var isOneHaveFocus = false

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                //首次获得焦点时显示提示
                if (tipView.visibility == View.GONE && !isOneHaveFocus) {
                    this.tipView.visibility = View.VISIBLE
                    isOneHaveFocus = true
                }
                // The focused underline takes the focus color, and losing focus restores the same
                // color that init applied.
                lineView.run {
                    setBackgroundColor(resources.getColor(if (GlobalValue.isNight!!) R.color.line_ffffff_night else R.color.line_ffffff))
                }

            } else {
                lineView.run {
                    setBackgroundColor(resources.getColor(if (GlobalValue.isNight!!) R.color.line_2E72FB_night else R.color.line_2E72FB))
                }
            }
        }
    }

    /**
     * 输入监听
     *
     * @param et 取前后空
     * @param delete 控制显示clear
     * @param errorTip 控制显示 - 密码格式错误
     * @param foo 设置标签 - 密码是否合规(fun: (Int, Boolean) -> Unit)
     */
    class MTextWatcher(val et: EditText, val delete: LinearLayout, val errorTip: TextView, val foo: (Int, Boolean) -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Reads the EditText directly instead of s, so it always sees the field's current
            // text.
            val content = et.text.toString()
            if (content.isNotEmpty()) {//判断长度 - 显示clear
                //前后不能有空
                if (content.length != content.trim().length) {
                    et.setTextKeepState(content.trim()) //前后去空
                    return
                }
                delete.visibility = View.VISIBLE
            } else delete.visibility = View.GONE

            // The error tip is shown whenever the check fails, and that includes a field cleared
            // to empty.
            if (StringUtil.checkPassword(content)) {//判断密码规则 - 显示错误提示
                errorTip.visibility = View.GONE
                //设置标签 - 密码规则合规
                foo(et.id, true)
            } else {
                errorTip.visibility = View.VISIBLE
                //设置标签 - 密码规则不合规
                foo(et.id, false)
            }
        }

        /**
         * Only afterTextChanged is needed; the other two TextWatcher callbacks do nothing.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
