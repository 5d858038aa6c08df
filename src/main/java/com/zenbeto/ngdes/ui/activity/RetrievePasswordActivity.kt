/*
 * Runs the password-recovery screen. The user types an account, and a tap on confirm disables the
 * button and starts a verification step from ControlUtil. On success, the view model sends a code
 * by email or SMS. When the send succeeds, the screen opens VerificationActivity for a result,
 * stores the code and account it returns, and opens ResetPasswordActivity. A successful reset
 * finishes this screen too. The confirm button's state is driven only through setIsSelection, from
 * the text watcher, onResume, the verification callback and the progress observer.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.netease.nis.captcha.Captcha
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.VerificationViewModel
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.utils.ControlUtil
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.setPreferenceLanguage

class RetrievePasswordActivity : SkinBaseActivity() {

    /**
     * Created on first access, which is the observer registration in init.
     */
    private val viewModel: VerificationViewModel by lazy {
        getViewModel(this, VerificationViewModel::class.java)
    }

    /**
     * Trimmed account from the input field; a non-null ACCOUNT extra returned by
     * VerificationActivity replaces it before it is passed to the reset screen.
     */
    private var account: String = ""
    /**
     * Latest raw text of the input field, updated on every text change so onResume can restore the
     * button state.
     */
    var str = ""

    /**
     * Stays empty until VerificationActivity returns a VERIFICATION_CODE extra.
     */
    private var verificationCode: String = ""

    override fun setLayout(): Int {
        setStatusBarLightMode(false)

        var ncColor = R.color.colorBlue
        // The !! throws if isNight() returns null.
        if (GlobalValue.isNight()!!) {
            ncColor = R.color.background_ffffff_night
        }
        setBackgroundColor(ncColor)

        return R.layout.retrieve_password_layout
    }

    override fun init() {

        // The delete icon and underline are themed for night or day mode before any listener runs.
        if (GlobalValue.isNight()!!) {
            findViewById<ImageView>(R.id.retrieve_password_delete).setBackgroundResource(R.mipmap.ic_delete_input_blue_night)
            findViewById<View>(R.id.retrieve_password_line).setBackgroundColor(findViewById<View>(R.id.retrieve_password_line).resources.getColor(R.color.line_ebeef5_night))
        } else {
            findViewById<View>(R.id.retrieve_password_line).setBackgroundColor(findViewById<View>(R.id.retrieve_password_line).resources.getColor(R.color.login_line))
            findViewById<ImageView>(R.id.retrieve_password_delete).setBackgroundResource(R.mipmap.ic_delete_input)
        }

        widgetListener()
        viewModelListener()
    }

    override fun onResume() {
        super.onResume()
        // Restores the button after returning from another screen; text of only spaces trims to
        // empty and leaves it disabled.
        setIsSelection(str.trim().isNotEmpty())
    }

    override fun onPause() {
        super.onPause()
        // Dismisses any progress indicator still shown when the screen leaves the foreground.
        progressDismis()
    }

    override fun onDestroy() {
        super.onDestroy()
        Captcha.getInstance().destroy()
    }

    private fun widgetListener() {

        // The button starts disabled until the field holds non-blank text.
        setIsSelection(false)

        findViewById<LinearLayout>(R.id.retrieve_password_back).onTap {
            finish()
        }

        findViewById<LinearLayout>(R.id.retrieve_password_login_btn).onTap {
            finish()
        }

        findViewById<Button>(R.id.retrieve_password_confirm_btn).onTap {
            // Disabled at once so repeated taps cannot start a second verification; every failing
            // or finished path re-enables it through setIsSelection(true).
            findViewById<Button>(R.id.retrieve_password_confirm_btn).isEnabled = false
            checkAccountLegitimacy()
        }

        findViewById<EditText>(R.id.retrieve_password_et).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    setChangeFocus()
                }
            }
        }

        findViewById<LinearLayout>(R.id.retrieve_password_delete_layout).onClick {
            // Setting empty text fires afterTextChanged, which hides the delete control and
            // disables confirm.
            findViewById<EditText>(R.id.retrieve_password_et).setText("")
        }

        findViewById<EditText>(R.id.retrieve_password_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                str = findViewById<EditText>(R.id.retrieve_password_et).text.toString()
                if (str.trim().isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.retrieve_password_delete_layout).visibility = View.VISIBLE
                    if (str.length != str.trim().length) {
                        findViewById<EditText>(R.id.retrieve_password_et).setTextKeepState(str.trim())
                    }
                    setIsSelection(true)
                } else {
                    findViewById<LinearLayout>(R.id.retrieve_password_delete_layout).visibility = View.GONE
                    setIsSelection(false)
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    private fun checkAccountLegitimacy() {

        account = findViewById<EditText>(R.id.retrieve_password_et).text.toString().trim()

        // A blank account shows the hint toast and re-enables the button without starting
        // verification.
        if (account.isEmpty()) {
            setIsSelection(true)
            ToastUtil.showMessage(R.string.login_account_hint)
        } else {
            ControlUtil().startVerification(this) { status, _ ->
                if (status == ControlUtil.SUCCESS) {
                    // The language preference is reapplied to this activity and the application;
                    // any exception is swallowed so the send still runs.
                    try {
                        setPreferenceLanguage(this)
                        setPreferenceLanguage(NgdesApplication.getInstance())
                    } catch (e: Exception) {
                    }
                    checkAccount(account)
                } else if (status == ControlUtil.CLOSE) {
                    setIsSelection(true)
                } else {
                    setIsSelection(true)
                    ToastUtil.showMessage(R.string.tips_fail_validation)
                }
            }
        }
    }

    private fun checkAccount(account: String) {

        if (account.contains("@")) {
            viewModel.sendEmailVerification(account, HttpAPI.BusinessTypeEnum.FINDLOGINPASS.flag)
        } else {
            viewModel.sendPhoneVerification(account, "", HttpAPI.BusinessTypeEnum.FINDLOGINPASS.flag)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled here; other results go to the superclass.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                ResetPasswordActivity.RESET_PASSWORD_SUCCESS -> finish()
                VerificationActivity.LOGIN_VERIFICATION_RESULT -> {
                    // Nothing happens if data is null; missing extras keep the earlier values, and
                    // the reset screen opens either way.
                    data?.let {
                        it.getStringExtra(VerificationActivity.VERIFICATION_CODE)?.let {
                            verificationCode = it
                        }
                        it.getStringExtra(VerificationActivity.ACCOUNT)?.let {
                            account = it
                        }
                        toResetPasswordActivity()
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun toResetPasswordActivity() {
        val intent = Intent(this, ResetPasswordActivity::class.java)
        intent.putExtra(ResetPasswordActivity.ACCOUNT, account)
        intent.putExtra(ResetPasswordActivity.VERIFICATION_CODE, verificationCode)
        // Uses RESET_PASSWORD_SUCCESS as the request code, so an OK result from the reset screen
        // finishes this one.
        startActivityForResult(intent, ResetPasswordActivity.RESET_PASSWORD_SUCCESS)
    }

    private fun toLoginPhoneVerificationActivity(pegeFlag: String, account: String) {
        val intent = Intent(this, VerificationActivity::class.java)
        intent.putExtra(VerificationActivity.ACCOUNT, account)
        intent.putExtra(VerificationActivity.PEGE_FLAG, pegeFlag)
        // PEGE_FLAG carries mail or phone, and COME_IN_FLAG marks this screen as the caller.
        intent.putExtra(VerificationActivity.COME_IN_FLAG, VerificationActivity.COME_IN_FLAG_RETRIEVE_PASSWORD)
        startActivityForResult(intent, VerificationActivity.LOGIN_VERIFICATION_RESULT)
    }

    private fun setChangeFocus() {
        val et = findViewById<EditText>(R.id.retrieve_password_et)
        val llDelete = findViewById<LinearLayout>(R.id.retrieve_password_delete_layout)

        // The delete control shows only for non-blank text, as in the text watcher, and the
        // underline takes the focused colour.
        if (et.text.toString().trim().isNotEmpty()) {
            llDelete.visibility = View.VISIBLE
        } else {
            llDelete.visibility = View.GONE
        }

        findViewById<View>(R.id.retrieve_password_line).setBackgroundColor(findViewById<View>(R.id.retrieve_password_line).resources.getColor(if (GlobalValue.isNight()!!) R.color.line_ffffff_night else R.color.line_ffffff))
    }

    /**
     * isSelected is always set opposite to isEnabled, and the safe calls skip the update if the
     * button is not found.
     */
    private fun setIsSelection(isCanClick: Boolean) {

        if (isCanClick) {
            findViewById<Button>(R.id.retrieve_password_confirm_btn)?.isSelected = false
            findViewById<Button>(R.id.retrieve_password_confirm_btn)?.isEnabled = true
        } else {
            findViewById<Button>(R.id.retrieve_password_confirm_btn)?.isSelected = true
            findViewById<Button>(R.id.retrieve_password_confirm_btn)?.isEnabled = false
        }
    }

    private fun viewModelListener() {
        viewModel.sendSuccessUpdate.observe(this, Observer {

            if (it) {
                val pegeFlag: String
                // Repeats the "@" test from checkAccount, so the toast and page flag match the
                // channel that was sent.
                if (account.contains("@")) {
                    pegeFlag = VerificationActivity.PEGE_MAIL
                    ToastUtil.showMessage(R.string.labelSendMailCodeSuccessful)
                } else {
                    pegeFlag = VerificationActivity.PEGE_PHONE
                    ToastUtil.showMessage(R.string.labelSendSmsCodeSuccessful)
                }
                toLoginPhoneVerificationActivity(pegeFlag, account)
            }
        })

        viewModel.progressUpdate.observe(this, Observer {
            if (it) {
                progressShow()
            } else {
                // A false progress value re-enables the button, so it becomes usable again once
                // any request ends, whether it succeeded or failed.
                setIsSelection(true)
                progressDismis()
            }
        })
    }
}
