/*
 * Runs a registration screen where the user enters a phone number or an email, a password and an
 * optional invitation code. init styles the screen for day or night, builds the agreement text,
 * selects phone mode, wires the widgets and subscribes to the view model, in that order. The text
 * watchers and focus listeners share the empty flags, the first-focus flags and the error-tip
 * visibility, and setRegisterBtn reads that shared state to enable or disable the register button.
 * A register tap checks the fields, runs ControlUtil verification, then asks the view model to
 * check the account. The view model's results open VerificationActivity, show the
 * already-registered overlay or close the screen.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.netease.nis.captcha.Captcha
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.network.AppClient
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.RegisterViewModel
import com.zenbeto.ngdes.utils.ControlUtil
import com.zenbeto.ngdes.utils.StringUtil
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.setPreferenceLanguage
import kotlinx.android.synthetic.main.register_layout.*
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import timber.log.Timber

class RegisterActvity : SkinBaseActivity() {

    /**
     * Guards the one-time wiring of the overlay listeners in showTipsDialog, so repeated dialogs
     * do not stack listeners.
     */
    var isInitialized = false
    /**
     * Flipped by the visibility toggle and passed to setInputType as isView, so true means the
     * password shows as plain text.
     */
    private var passwordIsGone: Boolean = false
    /**
     * Always kept with a leading "+": a picker result of "852" becomes "+852". It is sent both to
     * the account check and to VerificationActivity.
     */
    private var countryCode = "+86"
    private val viewModel by lazy {
        getViewModel(this, RegisterViewModel::class.java)
    }
    /**
     * account, password and invitationCode are snapshots taken by checkAccountLegitimacy and read
     * later, when the view model's check result arrives.
     */
    private var account = ""
    private var isCanBeSetPasswordErrorTip: Boolean = false
    private var password = ""
    private var invitationCode = ""
    /**
     * Set from the current mode on each register tap, then forwarded to VerificationActivity.
     */
    private var pegeFlag = VerificationActivity.PEGE_PHONE
    /**
     * Both empty flags are kept current by the text watchers, and setRegisterBtn keeps the button
     * disabled while either is true.
     */
    private var accountIsEmpty = true
    private var passwordIsEmpty = true
    /**
     * The three first-focus flags turn true the first time a field gains focus and are reset on
     * every mode switch. Until a flag is set, the tip methods do nothing, so no error shows on a
     * field the user has not touched.
     */
    private var accountEtHasFocus = false
    private var passwordEtHasFocus = false
    private var invitationEtHasFocus = false
    private var accountHaveHasFocus = false
    private var passwordHaveHasFocus = false
    private var isInitComplete = false
    /**
     * Pixel text sizes of the two mode tabs, captured on first window focus; 0 means not yet
     * captured, and the style methods then fall back to fixed millimetre sizes.
     */
    var textSizeBig = 0F
    var textSizeSmall = 0F

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with RESULT_OK are consumed here and never reach super; only other result codes
        // are passed on.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                VerificationActivity.LOGIN_VERIFICATION_RESULT -> {
                    // A successful verification finishes registration, so this screen closes as
                    // well.
                    finish()
                }
                SelectCountryCodeActivity.SELECT_COUNTRY_CODE -> {

                    data?.let {
                        val code = it.getStringExtra(SelectCountryCodeActivity.COUNTRY_CODE)
                        code?.let {
                            countryCode = "+$it"
                            register_country_code_tv?.text = countryCode
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun setLayout(): Int {
        setStatusBarLightMode(false)
        // isNight() is force-unwrapped here and throughout, so a null result throws.
        setBackgroundColor(if (GlobalValue.isNight()!!) R.color.background_ffffff_night else R.color.colorBlue)
        return R.layout.register_layout
    }

    override fun init() {
        if (GlobalValue.isNight()!!) {
            register_line1.setBackgroundResource(R.color.line_2E72FB_night)
            register_line2.setBackgroundResource(R.color.line_2E72FB_night)
            register_line3.setBackgroundResource(R.color.line_2E72FB_night)
            register_account_delete_iv.setBackgroundResource(R.mipmap.ic_delete_input_blue_night)
            register_password_delete_cb.setBackgroundResource(R.mipmap.ic_delete_input_blue_night)
            register_password_visible_or_gone_cb.setBackgroundResource(R.drawable.check_visible_or_gone_grey_blue_night)
            register_country_code_iv.setBackgroundResource(R.drawable.ic_corner_marker_bottom_ffffff_night)
        } else {
            register_line1.setBackgroundResource(R.color.line_2E72FB)
            register_line2.setBackgroundResource(R.color.line_2E72FB)
            register_line3.setBackgroundResource(R.color.line_2E72FB)
            register_account_delete_iv.setBackgroundResource(R.mipmap.ic_delete_input)
            register_password_delete_cb.setBackgroundResource(R.mipmap.ic_delete_input)
            register_password_visible_or_gone_cb.setBackgroundResource(R.drawable.check_visible_or_gone_white_blue)
            register_country_code_iv.setBackgroundResource(R.drawable.ic_corner_marker_bottom_ffffff)
        }
        // Phone mode is selected before the observers are attached; the mailOrPhone observer then
        // receives this current value and applies the phone styling once the activity is active.
        initTip()
        viewModel.selectMailOrPhone(false)
        widgetListener()
        viewModelListener()
    }

    override fun onResume() {
        super.onResume()
        // Re-evaluates the button whenever the screen returns to the front, for example after
        // VerificationActivity or the country picker closes.
        setRegisterBtn()
    }

    override fun onDestroy() {
        super.onDestroy()
        Captcha.getInstance().destroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs once. The observer has already applied phone styling by the time the window gets
        // focus, so phone is the selected tab, and its size is taken as the big one while mail's
        // is taken as the small one.
        if (textSizeBig == 0F) {
            textSizeBig = register_phone_register_btn.textSize    //获取默认的字体大小
            textSizeSmall = register_mail_register_btn.textSize
        }

    }

    private fun widgetListener() {

        setRegisterBtn()
        register_back_btn.onTap { finish() }

        register_login_btn.onTap { finish() }

        register_country_code_selete_btn.onTap {
            toSelectCountryCodeActivity()
        }

        register_register_btn.onTap {
            // Disabled at once so further taps do nothing; every path in checkAccountLegitimacy or
            // the progress observer ends by calling setRegisterBtn to restore it.
            register_register_btn.isEnabled = false
            checkAccountLegitimacy()
        }

        register_account_delete.onClick { register_account_et.setText("") }

        register_password_delete.onClick { register_password_et.setText("") }

        register_password_et.onClick {
            isInitComplete = true
        }

        register_phone_register_btn.onClick {
            viewModel.selectMailOrPhone(false)
        }

        register_mail_register_btn.onClick {
            viewModel.selectMailOrPhone(true)
        }

        // Each focus listener records the first focus before refreshing its tips, because the tip
        // methods check that flag.
        register_account_et.onFocusChangeListener = MOnFocusChangeListener { hasFocus ->
            if (accountEtHasFocus.not() && hasFocus) {
                accountEtHasFocus = true
            }
            setAccountTips(hasFocus)
        }

        register_password_et.onFocusChangeListener = MOnFocusChangeListener { hasFocus ->
            if (passwordEtHasFocus.not() && hasFocus) {
                passwordEtHasFocus = true
            }
            setPasswordTips(hasFocus)
        }

        register_invitation_code_et.onFocusChangeListener = MOnFocusChangeListener { hasFocus ->
            if (invitationEtHasFocus.not() && hasFocus) {
                invitationEtHasFocus = true
            }
            setInvitation(hasFocus)
        }

        // Mode switches make the fields non-focusable, so these taps restore focusability and open
        // the keyboard.
        register_account_et.onTap {
            showSoftInput(register_account_et)
        }

        register_password_et.onTap {
            showSoftInput(register_password_et)
        }

        register_invitation_code_et.onTap {
            showSoftInput(register_invitation_code_et)
        }

        register_password_visible_or_gone.onClick {
            passwordIsGone = !passwordIsGone
            setInputType(register_password_et, passwordIsGone, register_password_visible_or_gone_cb)
        }

        register_account_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                isCanBeSetPasswordErrorTip = false
                val string = register_account_et.text.toString()
                val stringTrim = string.trim()
                accountIsEmpty = stringTrim.isEmpty()
                if (stringTrim.isNotEmpty()) {
                    // setTextKeepState re-enters this watcher with the trimmed text, so returning
                    // here avoids handling the same edit twice. For example, " 138" becomes "138",
                    // and the second pass updates the delete button, tips and register button.
                    if (stringTrim.length != string.length) {
                        register_account_et.setTextKeepState(string.trim())
                        return
                    }
                    register_account_delete.visibility = View.VISIBLE
                } else {
                    register_account_delete.visibility = View.GONE
                }
                setAccountTips(accountEtHasFocus)
                setRegisterBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        register_password_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {


                isCanBeSetPasswordErrorTip = true
                val string = register_password_et.text.toString()
                // Spaces anywhere are removed first: "ab c" becomes "abc", and the watcher runs
                // again on the new text.
                if (string.contains(" ")) {
                    register_password_et.setTextKeepState(string.replace(" ", ""))
                    return
                }

                val stringTrim = string.trim()
                // Emptiness is judged on the untrimmed text; other leading or trailing whitespace
                // is then trimmed by the setTextKeepState below, which again re-enters the
                // watcher.
                passwordIsEmpty = string.isEmpty()

                if (string.isNotEmpty()) {
                    register_password_delete.visibility = View.VISIBLE
                    if (string.length != stringTrim.length) {
                        register_password_et.setTextKeepState(stringTrim)
                        return
                    }
                } else {
                    register_password_delete.visibility = View.GONE
                }
                setPasswordTips(passwordEtHasFocus)
                setRegisterBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Timber.d("")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Timber.d("")
            }
        })
    }

    private fun showSoftInput(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The flag 1 is InputMethodManager.SHOW_IMPLICIT.
        imm.showSoftInput(editText, 1)

    }

    /**
     * Shows the invitation underline white while focused and blue otherwise; this field is never
     * validated.
     */
    private fun setInvitation(hasFocus: Boolean) {
        if (hasFocus) {
            register_line3.setBackgroundResource(if (GlobalValue.isNight()!!) R.color.line_ffffff_night else R.color.line_ffffff)
        } else {
            register_line3.setBackgroundResource(if (GlobalValue.isNight()!!) R.color.line_2E72FB_night else R.color.line_2E72FB)
        }
    }

    private fun setPasswordTips(hasFocus: Boolean) {
        // A valid password leaves the tip INVISIBLE and not GONE, which is the exact state
        // setRegisterBtn requires; an invalid one turns the underline red and shows the tip
        // whether the field is focused or not.
        if (passwordEtHasFocus) {
            val string = register_password_et.text.toString()
            val stringTrim = string.trim()
            if (hasFocus) {
                if (StringUtil.checkPassword(stringTrim)) {
                    register_line2.setBackgroundResource(if (GlobalValue.isNight()!!) R.color.line_ffffff_night else R.color.line_ffffff)
                    register_password_error_tip.visibility = View.INVISIBLE
                } else {
                    register_line2.setBackgroundResource(R.color.text_color_red)
                    register_password_error_tip.visibility = View.VISIBLE
                }
            } else {
                if (StringUtil.checkPassword(stringTrim)) {
                    register_line2.setBackgroundResource(if (GlobalValue.isNight()!!) R.color.line_2E72FB_night else R.color.line_2E72FB)
                    register_password_error_tip.visibility = View.INVISIBLE
                } else {
                    register_line2.setBackgroundResource(R.color.text_color_red)
                    register_password_error_tip.visibility = View.VISIBLE
                }
            }
        }
    }


    private fun setAccountTips(hasFocus: Boolean) {
        if (accountEtHasFocus) {
            val string = register_account_et.text.toString()
            val stringTrim = string.trim()
            // Only mail mode validates the account, with StringUtil.isEmail. Phone mode never
            // shows the account error and only colours the underline by focus.
            if (viewModel.isMailOrPhone()) {
                if (hasFocus) {
                    if (StringUtil.isEmail(stringTrim)) {
                        register_line1.setBackgroundResource(if (GlobalValue.isNight()!!) R.color.line_ffffff_night else R.color.line_ffffff)
                        register_account_error_tip.visibility = View.GONE
                    } else {
                        register_line1.setBackgroundResource(R.color.text_color_red)
                        register_account_error_tip.visibility = View.VISIBLE
                    }
                } else {
                    if (StringUtil.isEmail(stringTrim)) {
                        register_line1.setBackgroundResource(if (GlobalValue.isNight()!!) R.color.line_2E72FB_night else R.color.line_2E72FB)
                        register_account_error_tip.visibility = View.GONE
                    } else {
                        register_line1.setBackgroundResource(R.color.text_color_red)
                        register_account_error_tip.visibility = View.VISIBLE
                    }
                }
            } else {
                register_account_error_tip.visibility = View.GONE
                register_line1.setBackgroundResource(if (hasFocus) (if (GlobalValue.isNight()!!) R.color.line_ffffff_night else R.color.line_ffffff) else (if (GlobalValue.isNight()!!) R.color.line_2E72FB_night else R.color.line_2E72FB))
            }
        }
    }

    private fun setRegisterBtn() {
        try {
            // The button is enabled only when both fields are non-empty, the account tip is GONE
            // and the password tip is INVISIBLE. isSelected is always set to the opposite of
            // isEnabled.
            if (passwordIsEmpty || accountIsEmpty) {
                register_register_btn?.isEnabled = false
                register_register_btn?.isSelected = true
            } else {
                if (register_account_error_tip?.visibility == View.GONE && register_password_error_tip?.visibility == View.INVISIBLE) {
                    register_register_btn?.isEnabled = true
                    register_register_btn?.isSelected = false
                } else {
                    register_register_btn?.isEnabled = false
                    register_register_btn?.isSelected = true
                }
            }
        } catch (e: Exception) {
            register_register_btn?.isEnabled = true
            register_register_btn?.isSelected = false
        }
    }

    private fun initTip() {
        val str = getString(R.string.register_tip)
        // The first 《 to the first 》 marks the user agreement, and the last 《 to the last 》 marks
        // the privacy clause. The end indices get +1 so that each span includes its closing
        // bracket; in "《A》 and 《B》" the spans cover "《A》" and "《B》".
        val indexOfFS = str.indexOf("《")
        val latIndexOfFS = str.lastIndexOf("《")
        val indexOfSS = str.indexOf("》") + 1
        val latIndexOfSS = str.lastIndexOf("》") + 1
        val builder = SpannableStringBuilder(str)
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        register_register_tip.movementMethod = LinkMovementMethod.getInstance()

        val textColor = resources.getColor(if (GlobalValue.isNight()!!) R.color.text_ffffff_night else R.color.text_ffffff)
        builder.setSpan(
            textColor,
            indexOfFS, indexOfSS, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            textColor,
            latIndexOfFS, latIndexOfSS, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor = Color.TRANSPARENT

                toUserAgreement()
            }

            // Draws the link text in the theme colour with no underline and no shadow.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = textColor//设置文字颜色
                ds.isUnderlineText = false //设置下划线
                ds.clearShadowLayer()
            }
        }, indexOfFS, indexOfSS, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor = Color.TRANSPARENT
                privacyClause()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = textColor//设置文字颜色
                ds.isUnderlineText = false //设置下划线
                ds.clearShadowLayer()
            }
        }, latIndexOfFS, latIndexOfSS, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        register_register_tip.text = builder
        // A transparent highlight keeps a tapped link from flashing a selection background.
        register_register_tip.highlightColor = Color.TRANSPARENT
    }

    private fun toLoginPhoneVerificationActivity(
        pegeFlag: String,
        account: String,
        countryCode: String
    ) {

        val intent = Intent(this, VerificationActivity::class.java)
        intent.putExtra(VerificationActivity.ACCOUNT, account)
        intent.putExtra(VerificationActivity.PEGE_FLAG, pegeFlag)
        intent.putExtra(
            VerificationActivity.COME_IN_FLAG,
            VerificationActivity.COME_IN_FLAG_REGISTER
        )
        intent.putExtra(VerificationActivity.COUNTRY_CODE, countryCode)
        // Password and invitation code travel as one comma-joined string, e.g. "abc123,XYZ", or
        // "abc123," when no code was entered.
        intent.putExtra(VerificationActivity.REGISTER_PARAM, "$password,$invitationCode")
        // The RESULT_OK for this request code is what makes onActivityResult finish this screen.
        startActivityForResult(intent, VerificationActivity.LOGIN_VERIFICATION_RESULT)
    }

    private fun toUserAgreement() {
        // The night or day URL is chosen to match the current theme.
        val browserIntent = Intent(NgdesApplication.instance, BrowserActivity::class.java)
        browserIntent.putExtra(
            "EXTRA_URL",
            if (GlobalValue.isNight()!!)
                AppClient.USER_AGREEMENT_NIGHT
            else AppClient.USER_AGREEMENT
        )
        browserIntent.putExtra("EXTRA_TITLE", getString(R.string.labelTermOfService))
        startActivity(browserIntent)
    }

    private fun privacyClause() {
        val browserIntent = Intent(NgdesApplication.instance, BrowserActivity::class.java)
        browserIntent.putExtra(
            "EXTRA_URL",
            if (GlobalValue.isNight()!!) AppClient.PRIVACY_CLAUSE_NIGHT else AppClient.PRIVACY_CLAUSE
        )
        browserIntent.putExtra("EXTRA_TITLE", getString(R.string.title_privacy_clause))
        startActivity(browserIntent)
    }

    private fun toSelectCountryCodeActivity() {
        // The picked code comes back through onActivityResult under SELECT_COUNTRY_CODE.
        startActivityForResult(
            Intent(this, SelectCountryCodeActivity::class.java),
            SelectCountryCodeActivity.SELECT_COUNTRY_CODE
        )

    }

    private fun checkAccountLegitimacy() {
        pegeFlag = VerificationActivity.PEGE_PHONE
        if (viewModel.isMailOrPhone()) {
            pegeFlag = VerificationActivity.PEGE_MAIL
        }

        // Trimmed values are stored in fields, not locals, because the
        // checkAccountLegitimacyUpdate observer reads them after the asynchronous check.
        this.account = register_account_et.text.toString().trim()
        password = register_password_et.text.toString().trim()
        invitationCode = register_invitation_code_et.text.toString().trim()

        // The country code is required only in phone mode. Each failed check calls setRegisterBtn
        // to restore the button state that was disabled on tap, then shows a toast.
        if (viewModel.isMailOrPhone().not() && countryCode.isEmpty()) {
            setRegisterBtn()
            ToastUtil.showMessage(R.string.tips_select_country_code)
            return
        }
        if (account.isEmpty()) {
            setRegisterBtn()
            if (viewModel.isMailOrPhone()) {
                ToastUtil.showMessage(R.string.errorMessageIncorrectMail)
            } else {
                ToastUtil.showMessage(R.string.errorMessageIncorrectPhone)
            }
            return
        }
        if (password.isEmpty()) {
            setRegisterBtn()
            ToastUtil.showMessage(R.string.errorMessageEmptyLoginPassword)
            return
        }

        // Language preferences are reapplied to both the activity and the application in the
        // verification callback, before the result code is handled.
        ControlUtil().startVerification(this) { code, _ ->
            setPreferenceLanguage(this)
            setPreferenceLanguage(NgdesApplication.instance)

            // SUCCESS continues to the server-side account check, CLOSE just restores the button,
            // and any other code restores it and shows a failure toast.
            if (code == ControlUtil.SUCCESS) {
                viewModel.checkAccountLegitimacy(account, countryCode)
            } else if (code == ControlUtil.CLOSE) {
                setRegisterBtn()
            } else {
                setRegisterBtn()
                ToastUtil.showMessage(R.string.tips_fail_validation)
            }
        }

    }

    private fun setInputType(editText: EditText, isView: Boolean, cb: CheckBox) {
        // isView true shows plain text through HideReturnsTransformationMethod; false masks the
        // text.
        editText.transformationMethod = if (isView) {
            HideReturnsTransformationMethod.getInstance()
        } else {
            PasswordTransformationMethod.getInstance()
        }
        // Puts the cursor at the end of the text.
        editText.setSelection(editText.text.toString().length)
        // The checkbox is flipped rather than set from isView, so it matches the text mode only if
        // both start in step.
        cb.isChecked = !cb.isChecked
    }


    /**
     * Mail mode hides the country selector, swaps the tab sizes and colours so mail looks
     * selected, and allows free text.
     */
    private fun showMailStyle() {
        register_country_code_selete_btn.visibility = View.GONE
        register_account_et.hint = getString(R.string.emptyMail)
        if (textSizeSmall == 0F) {
            register_phone_register_btn.setTextSize(TypedValue.COMPLEX_UNIT_MM, 32F)
        } else {
            register_phone_register_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall)
        }
        if (textSizeBig == 0F) {
            register_mail_register_btn.setTextSize(TypedValue.COMPLEX_UNIT_MM, 60F)
        } else {
            register_mail_register_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBig)
        }
        register_phone_register_btn.setTextColor(resources.getColor(if (GlobalValue.isNight()!!) R.color.text_99bbff_night else R.color.text_99bbff))
        register_mail_register_btn.setTextColor(resources.getColor(if (GlobalValue.isNight()!!) R.color.text_ffffff_night else R.color.text_ffffff))
        register_account_et.inputType = InputType.TYPE_CLASS_TEXT
    }

    /**
     * Phone mode mirrors showMailStyle: the country selector is shown, phone gets the big size and
     * bright colour, and input is limited to numbers.
     */
    private fun showPhoneStyle() {
        register_country_code_selete_btn.visibility = View.VISIBLE
        register_account_et.hint = getString(R.string.errorMessageEmptyPhone)
        if (textSizeBig == 0F) {
            register_phone_register_btn.setTextSize(TypedValue.COMPLEX_UNIT_MM, 60F)
        }else{
            register_phone_register_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBig)

        }
        if (textSizeSmall==0F) {
            register_mail_register_btn.setTextSize(TypedValue.COMPLEX_UNIT_MM, 32F)
        }else{
            register_mail_register_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall)

        }
        register_phone_register_btn.setTextColor(resources.getColor(if (GlobalValue.isNight()!!) R.color.text_ffffff_night else R.color.text_ffffff))
        register_mail_register_btn.setTextColor(resources.getColor(if (GlobalValue.isNight()!!) R.color.text_99bbff_night else R.color.text_99bbff))
        register_account_et.inputType = InputType.TYPE_CLASS_NUMBER
    }


    private fun viewModelListener() {
        // On every mode switch, the focus flags are cleared first. As a result, the watchers fired
        // by the setText("") calls below mark both fields empty and disable the button without
        // showing any error tips.
        viewModel.mailOrPhone.observe(this, Observer {

            accountEtHasFocus = false
            passwordEtHasFocus = false
            invitationEtHasFocus = false

            if (it) {
                showMailStyle()
            } else {
                showPhoneStyle()
            }

            register_password_et.setText("")
            register_account_et.setText("")
            register_invitation_code_et.setText("")

            // Focus is removed from all fields and the keyboard hidden, so the user starts over by
            // tapping a field, which calls showSoftInput.
            register_password_et.isFocusable = false
            register_account_et.isFocusable = false
            register_invitation_code_et.isFocusable = false
            UIUtil.hideKeyboard(this, register_password_et)

            val color = if (GlobalValue.isNight()!!) R.color.line_2E72FB_night else R.color.line_2E72FB
            register_line1.setBackgroundResource(color)
            register_line2.setBackgroundResource(color)
            register_line3.setBackgroundResource(color)

            register_account_error_tip.visibility = View.GONE
            register_password_error_tip.visibility = View.GONE
        })

        // A passed account check opens verification with the values snapshotted on tap.
        viewModel.checkAccountLegitimacyUpdate.observe(this, Observer {
            if (it) {
                toLoginPhoneVerificationActivity(pegeFlag, account, countryCode)
            }
        })

        viewModel.alreadyRegisteredUpdate.observe(this, Observer {
            if (it) {
                showTipsDialog()
            }
        })

        viewModel.registerUpdate.observe(this, Observer {
            if (it) {
                finish()
            }
        })

        // When loading ends, the button is re-evaluated, which re-enables it if the inputs still
        // qualify.
        viewModel.progressUpdate.observe(this, Observer {
            if (it) {
                progressShow()
            } else {
                progressDismis()
                setRegisterBtn()
            }
        })

    }

    private fun showTipsDialog() {
        // The message is picked from the current mode on every show.
        contentTv.text = if (viewModel.isMailOrPhone()) getString(R.string.tips_register_error_mail) else getString(R.string.tips_register_error_phone)
        if (isInitialized.not()) {
            isInitialized = true
            titleTv.visibility = View.GONE
            // Confirm closes the screen; cancel, or a tap on the overlay itself, only hides the
            // overlay.
            confirm.onTap { finish() }
            cancel.onTap {
                register_already_registered_tips_layout.visibility = View.GONE
            }
            register_already_registered_tips_layout.onTap {
                register_already_registered_tips_layout.visibility = View.GONE
            }
        }
        register_already_registered_tips_layout.visibility = View.VISIBLE
    }

    /**
     * Adapts a Boolean callback to View.OnFocusChangeListener, passing on only the focus state and
     * dropping the view.
     */
    class MOnFocusChangeListener(val foo: (Boolean) -> Unit) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            foo(hasFocus)
        }
    }
}
