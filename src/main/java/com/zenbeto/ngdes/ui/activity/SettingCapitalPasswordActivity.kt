/*
 * Screen for setting a capital (trade) password: the user types a new password twice, the entries
 * are checked, and a security-verification dialog collects the SMS, email or Google codes before
 * the view model submits everything. Account info comes in through the launching Intent and
 * decides which verification methods the dialog offers. The view models report back through
 * observed flags: progress, success, then an account refresh that finishes the activity. The focus
 * listener and the text watcher keep each field's underline colour, error tip and delete button in
 * step with the text, and the submit button is enabled only while both error tips are hidden.
 */
package com.zenbeto.ngdes.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.dialogs.PersonalSecurityVerificationDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.PersonalSecurityVerificationViewModel
import com.zenbeto.ngdes.model.SettingCapitalPasswordViewModel
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.utils.StringUtil
import com.zenbeto.ngdes.utils.ToastUtil

import kotlinx.android.synthetic.main.setting_capital_password_layout.*

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class SettingCapitalPasswordActivity : SkinBaseActivity() {

    private val viewModel by lazy { getViewModel(this, SettingCapitalPasswordViewModel::class.java) }
    private val accountViewModel by lazy { getViewModel(this, AccountInfoViewModel::class.java) }
    private val personalSecurityVerificationViewModel by lazy {
        getViewModel(this, PersonalSecurityVerificationViewModel::class.java)
    }

    /**
     * These flags make each field's text watcher skip validation on its first text change: the
     * first change only updates the delete button and sets the flag, and later changes run
     * setPasswordTips.
     */
    private var newPasswordListenerInit = false
    private var confirmPasswordListenerInit = false

    private var dialog: PersonalSecurityVerificationDialog? = null
    /**
     * False means masked: setInputType applies PasswordTransformationMethod when it is false and
     * shows plain text when it is true.
     */
    private var newPasswordIsGone = false
    private var confirmPasswordIsGone = false

    override fun setLayout(): Int {
        return R.layout.setting_capital_password_layout
    }

    override fun init() {
        initIntenData()
        // The submit button starts disabled; setPasswordTips is the only other caller, and it
        // re-enables the button once both error tips are gone.
        setSettingBubmitBtnState(false)
        viewModelUpdataListener()
        widgetListener()

        //默认是问暗码
        setInputType(setting_new_password_et, newPasswordIsGone)
        setInputType(setting_confirm_password_et, confirmPasswordIsGone)
    }

    //传递进来的Intent数据
    private fun initIntenData() {
        // Without the extra, viewModel.accountInfo stays unset and showVerificationDialog does
        // nothing, so the submit tap validates but never opens the dialog.
        intent?.let {
            val accountInfo = it.getSerializableExtra(PersonalVerificationSettingActivity.ACCOUNTINFO) as AccountInfoBean?
            accountInfo?.let {
                viewModel.accountInfo = accountInfo
            }
        }
    }

    private fun widgetListener() {
        setting_back.onTap {
            // While a progress indicator is up, the first back tap only dismisses it; a second tap
            // finishes the screen.
            if (progressIsShowin()) {
                progressDismis()
            } else {
                finish()
            }
        }

        setting_new_password_del.onTap {
            setting_new_password_et.setText("")
        }

        setting_confirm_password_del.onTap {
            setting_confirm_password_et.setText("")
        }

        setting_submit_btn.onTap {
            settingCapitalPassword()
        }

        setting_new_password_is_show_layout.onTap {
            newPasswordIsGone = !newPasswordIsGone
            setInputType(setting_new_password_et, newPasswordIsGone, setting_new_password_is_show_btn)
        }

        setting_confirm_password_is_show_layout.onTap {
            confirmPasswordIsGone = !confirmPasswordIsGone
            setInputType(setting_confirm_password_et, confirmPasswordIsGone, setting_confirm_password_is_show_btn)
        }

        setting_new_password_et.onFocusChangeListener = MOnFocusChangeListener(
            setting_new_password_et,
            login_password_line2,
            setting_new_password_del,
            setting_new_password_error_tip
        )

        setting_confirm_password_et.onFocusChangeListener = MOnFocusChangeListener(
            setting_confirm_password_et,
            login_password_line3,
            setting_confirm_password_del,
            setting_confirm_password_error_tip
        )

        setting_new_password_et.addTextChangedListener(MTextWatcher(setting_new_password_et, setting_new_password_del) { password ->
            if (newPasswordListenerInit) setPasswordTips(
                password,
                setting_new_password_error_tip,
                login_password_line2
            )
            newPasswordListenerInit = true
        })

        setting_confirm_password_et.addTextChangedListener(MTextWatcher(setting_confirm_password_et, setting_confirm_password_del) { password ->
            if (confirmPasswordListenerInit) setPasswordTips(
                password,
                setting_confirm_password_error_tip,
                login_password_line3
            )
            confirmPasswordListenerInit = true
        })
    }

    private fun viewModelUpdataListener() {
        // Once loading ends, the verification dialog is also closed, but only when it is added and
        // showing, so a dialog already dismissed is not touched again.
        viewModel.progressUpdate.observe(this, Observer {
            if (it) {
                progressShow()
            } else {
                progressDismis()
                dialog?.run {
                    if (isAdded && dialog != null && dialog?.isShowing == true) {
                        this.mDismiss()
                    }
                }
            }
        })

        // This is the last step of the success chain: a successful password call triggers
        // fetchAccountInfo, and only a successful refresh closes the screen.
        accountViewModel.accountInfoSuccessUpdate.observe(this, Observer {
            if (it) {
                finish()
            }
        })

        viewModel.settingCapitalUpdate.observe(this, Observer {
            if (it) {
                accountViewModel.fetchAccountInfo()
            }
        })

        // On a failed submission only the dialog's own progress is dismissed, so the dialog stays
        // open with its codes for another try.
        viewModel.settingCapitalErrorUpdate.observe(this, Observer {
            if (it) {
                dialog?.run {
                    if (isAdded && dialog != null && dialog?.isShowing == true) {
                        this.progressDismis()
                    }
                }
            }
        })

    }

    private fun settingCapitalPassword() {
        UIUtil.hideKeyboard(this, setting_confirm_password_et)
        // Both entries are trimmed, so leading or trailing spaces are ignored when testing for
        // empty and when comparing; "abc " and "abc" count as a match.
        val newPassword = setting_new_password_et.text.toString().trim()
        val confirmPassword = setting_confirm_password_et.text.toString().trim()
        if (newPassword.isEmpty()) {
            ToastUtil.showMessage(R.string.tips_password_null)
        } else if (newPassword != confirmPassword) {
            ToastUtil.showMessage(R.string.tips_password_different)
        } else {
            // Reaching here means the two trimmed strings are equal, so passing the new password
            // for both arguments sends the same value as the confirmation.
            showVerificationDialog(newPassword, newPassword)
        }
    }

    private fun showVerificationDialog(newTradePassword: String, confirmPassword: String) {
        // Each verification channel is offered only when its state field equals its matching
        // "open" value; null phone, email or area are sent as empty strings.
        viewModel.accountInfo?.let {
            val bean = PersonalSecurityVerificationDialog.Bean(
                viewModel = personalSecurityVerificationViewModel,
                isLoginShow = false,
                isPhoneShow = it.phoneState == it.phoneOpen,
                isMailboxShow = it.emailState == it.emailOpen,
                isGoogleShow = it.googleState == it.googleOpen,
                phoneNum = it.phone ?: "",
                mailboxNum = it.email ?: "",
                mobileArea = it.mobileArea ?: "",
                verificationMobileFlag = HttpAPI.BusinessTypeEnum.SETASSETPASS.flag,
                verificationMailFlag = HttpAPI.BusinessTypeEnum.SETASSETPASS.flag
            )
            dialog = PersonalSecurityVerificationDialog.newInstance(bean)
            dialog?.run {
                show(this@SettingCapitalPasswordActivity.supportFragmentManager)
                // The callback's codes arrive after the user confirms in the dialog, and the
                // request goes to this activity's view model, not the dialog's.
                setCall({}) { _, smsCode, emailCode, googleCode ->
                    this@SettingCapitalPasswordActivity.viewModel.settingCapitalPassword(newTradePassword, confirmPassword, smsCode, emailCode, googleCode)
                }
            }
        }

    }

    /**
     * Selected and enabled are always set opposite to each other, so the button's selected
     * drawable marks the disabled look.
     */
    private fun setSettingBubmitBtnState(state: Boolean) {
        when (state) {
            true -> {
                setting_submit_btn.isSelected = false
                setting_submit_btn.isEnabled = true
            }

            false -> {
                setting_submit_btn.isSelected = true
                setting_submit_btn.isEnabled = false
            }
        }
    }

    private fun setInputType(et: EditText, isView: Boolean, cb: CheckBox? = null) {
        et.transformationMethod =
            if (isView) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        // Moves the cursor to the end of the text after the transformation is swapped, so it does
        // not jump within the field.
        et.setSelection(et.text.toString().length)
        cb?.let {
            // The checkbox is flipped rather than set from isView; it stays in step only because
            // each tap toggles both together, and init passes no checkbox.
            cb.isChecked = !cb.isChecked
        }
    }

    private fun setPasswordTips(
        str: String,
        errorTips: TextView,
        line: View
    ) {
        if (StringUtil.checkCapitalPassword(str)) {
            line.setBackgroundResource(R.color.colorBlue)
            errorTips.visibility = View.GONE
        } else {
            line.setBackgroundResource(R.color.text_color_red)
            errorTips.visibility = View.VISIBLE
        }

        // Both tips are read here whichever field changed, so a bad entry in either field keeps
        // the button disabled.
        val setting = setting_new_password_error_tip.visibility == View.GONE
                && setting_confirm_password_error_tip.visibility == View.GONE

        setSettingBubmitBtnState(setting)
    }

    /**
     * On gaining focus, valid text gives a blue line and invalid text a red line plus the error
     * tip; on losing focus, valid text gives a neutral line and invalid text stays red. Nothing
     * here hides the tip, which only setPasswordTips does. The delete button shows only for
     * non-empty trimmed text, and the optional callback gets the trimmed text afterwards; the
     * activity passes none.
     */
    class MOnFocusChangeListener(
        val et: EditText,
        val line: View,
        private val del: LinearLayout,
        private val errorTip: TextView,
        val foo: ((String) -> Unit)? = null
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            val str = et.text.toString().trim()
            if (hasFocus) {
                if (StringUtil.checkCapitalPassword(str)) {
                    line.setBackgroundResource(R.color.colorBlue)
                } else {
                    errorTip.visibility = View.VISIBLE
                    line.setBackgroundResource(R.color.text_color_red)
                }
            } else {
                if (StringUtil.checkCapitalPassword(str)) {
                    line.setBackgroundResource(R.color.line_ebeef5)
                } else {
                    line.setBackgroundResource(R.color.text_color_red)
                }
            }

            if (str.isEmpty()) {
                del.visibility = View.GONE
            } else {
                del.visibility = View.VISIBLE
            }

            foo?.invoke(str)
        }
    }

    class MTextWatcher(val et: EditText, private val del: LinearLayout, val foo: ((String) -> Unit)?) :
        TextWatcher {

        /**
         * Reads the field itself rather than s and trims it, so text made only of spaces hides the
         * delete button and reaches the callback as an empty string.
         */
        override fun afterTextChanged(s: Editable?) {
            val etString = et.text.toString().trim()
            if (etString.isEmpty()) {
                del.visibility = View.GONE
            } else {
                del.visibility = View.VISIBLE
            }

            foo?.invoke(etString)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
}
