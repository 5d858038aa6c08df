/*
 * Runs the login screen, where the user types an account and a password and taps confirm. Confirm
 * first runs a captcha check through ControlUtil. A successful, non-empty token leads to login(),
 * which validates the trimmed fields and calls viewModel.login. The view model's
 * loginSuccessUpdate then picks a VerificationActivity flow by account type, and onActivityResult
 * stores the returned account bean and closes the screen. The confirm button's enabled state is
 * kept in step with the fields by checkBtnState, changeBtnState and the text watchers, while
 * progressUpdate shows and hides progress and keyboard visibility drives paired logo and content
 * animations.
 */
package com.zenbeto.ngdes.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.netease.nis.captcha.Captcha
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.LoginViewModel
import com.zenbeto.ngdes.utils.ControlUtil
import com.zenbeto.ngdes.utils.EnabledStateWatcherNew
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.setPreferenceLanguage

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

import timber.log.Timber

class LoginActivity : SkinBaseActivity() {
    /**
     * Flipped on every tap of the visibility toggle and passed to setInputType as textIsVisible.
     * Starting from false, the first tap makes it true, which shows the password as plain text.
     */
    private var passwordIsGone: Boolean = false


    /**
     * Divides GlobalValue.point.x by 750, so the sizes below are in units of a 750-wide design.
     * For example, with point.x = 1080, onePx = 1.44, logoMarginLeft = 57.6 and moveUp = 79.2.
     */
    private val onePx = GlobalValue.point.x / 750f
    private val logoMarginLeft = 40f * onePx
    private val moveUp = 55f * onePx
    /**
     * Animation length in milliseconds, shared by both the bigLogo and smallLogo animator sets.
     */
    private val duration: Long = 100

    //大小动画
    private val bigZoom = 1.0f
    private val smallZoom = 0.8f
    /**
     * Offsets for the shrunken state, all negative, so the logo moves left and up and the content
     * moves up. With onePx = 1.44 they come to X = -46.08, Y = -47.52 and content Y = -79.2.
     */
    private val smallTranslationX = 0f - logoMarginLeft * 0.8f
    private val smallTranslationY = 0f - moveUp * 0.6f
    private val smallContentLayoutTranslationY = 0 - moveUp

    /**
     * Set in login() from the trimmed account field and saved as Preferences.loginSuccessAccount
     * once verification returns a bean. It therefore holds the submitted value, not whatever the
     * field shows later.
     */
    private var account: String = ""

    /**
     * Filled from a LOGIN_VERIFICATION_RESULT reply and then written into the account field.
     */
    private var verificationCode: String = ""

    /**
     * Resolved on first access through getViewModel, with this activity passed as the owner.
     */
    private val viewModel by lazy {
        getViewModel(this, LoginViewModel::class.java)
    }

    /**
     * Only RESULT_OK is handled here; any other result code goes to super. A RESULT_OK whose
     * request code matches neither branch does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                VerificationActivity.LOGIN_VERIFICATION_RESULT -> {
                    data?.apply {
                        // The elvis return leaves onActivityResult entirely when the extra is
                        // missing, so the account field keeps its text.
                        verificationCode = getStringExtra(VerificationActivity.VERIFICATION_CODE) ?: return
                        findViewById<EditText>(R.id.login_account_et).setText(verificationCode)
                    }
                }
                VerificationActivity.LOGIN_VERIFICATION_LOGIN -> {

                    // Progress is shown and dismissed synchronously around storage. loginBack
                    // stays false when data is null or has no bean extra, and that case ends in
                    // the failure toast instead of finish().
                    progressShow()

                    var loginBack = false //登录返回

                    data?.let {
                        val accountInfoBean =
                            it.getSerializableExtra(VerificationActivity.ACCOUNTINFO_BEAN)
                                ?: return@let
                        // The extra must really be an AccountInfoBean, because this cast throws
                        // otherwise.
                        viewModel.storage(accountInfoBean as AccountInfoBean)
                        // Saving the submitted account lets init prefill it the next time the
                        // screen opens.
                        Preferences.loginSuccessAccount = account
                        loginBack = true
                    }

                    progressDismis()

                    if (loginBack) {
                        finish()
                    }else{
                        ToastUtil.showMessage(R.string.tips_fail_login)
                    }


                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Chooses the status bar mode and background colour before returning the layout id. The
     * isNight!! assertion throws if the global night flag was never set.
     */
    override fun setLayout(): Int {
        setStatusBarLightMode(false)

        setBackgroundColor(when (GlobalValue.isNight!!) {
            true -> R.color.background_ffffff_night
            false -> R.color.colorBlue
        })

        return R.layout.login_layout
    }

    /**
     * Picks the delete and visibility icons by night mode, then prefills the account. That setText
     * runs before widgetListener attaches the text watchers, so they do not react to it, and
     * checkBtnState in onResume evaluates the fields afterwards. The button starts disabled.
     */
    override fun init() {

        if (GlobalValue.isNight!!) {
            findViewById<CheckBox>(R.id.login_password_delete)
                .setBackgroundResource(R.mipmap.ic_delete_input_blue_night)
            findViewById<CheckBox>(R.id.login_password_visible_or_gone)
                .setBackgroundResource(R.drawable.check_visible_or_gone_grey_blue_night)
        } else {
            findViewById<CheckBox>(R.id.login_password_delete)
                .setBackgroundResource(R.mipmap.ic_delete_input)
            findViewById<CheckBox>(R.id.login_password_visible_or_gone)
                .setBackgroundResource(R.drawable.check_visible_or_gone_white_blue)
        }

        findViewById<EditText>(R.id.login_account_et)
            .setText(Preferences.loginSuccessAccount)


        changeBtnState(false)

        widgetListener()
        viewModelListener()
    }

    /**
     * Re-derives the button state each time the screen returns to the front, for example after
     * coming back from verification.
     */
    override fun onResume() {
        super.onResume()
        checkBtnState()
    }

    override fun onPause() {
        super.onPause()
        // Dismisses any progress indicator so none remains while the screen is paused.
        progressDismis()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the Captcha singleton used by the confirm flow.
        Captcha.getInstance().destroy()
    }

    /**
     * The button is enabled only when both fields are non-empty after trimming, so a field holding
     * only spaces counts as empty.
     */
    private fun checkBtnState() {
        val mailIsEmpty = findViewById<EditText>(R.id.login_account_et)
            ?.text.toString().trim().isEmpty()
        val passwordIsEmpty = findViewById<EditText>(R.id.login_password_et)
            ?.text.toString().trim().isEmpty()


        changeBtnState(!mailIsEmpty && !passwordIsEmpty)
    }

    /**
     * In the selected state the button is disabled; the two flags are always set as opposites.
     * runOnUiThread lets captcha and view-model callbacks call this from any thread: on the UI
     * thread the block runs at once, otherwise it is posted. Any exception is swallowed.
     */
    private fun changeBtnState(isEnabled: Boolean) {
        try {
            mSynchronized {
                runOnUiThread {
                    if (isEnabled) {
                        findViewById<Button>(R.id.login_confirm_btn)?.isSelected = false
                        findViewById<Button>(R.id.login_confirm_btn)?.isEnabled=true
                    } else {
                        findViewById<Button>(R.id.login_confirm_btn)?.isSelected = true
                        findViewById<Button>(R.id.login_confirm_btn)?.isEnabled=false
                    }
                }
            }
        } catch (e: Exception) {
        }


    }

    /**
     * Runs foo while holding this activity's monitor. In changeBtnState the lock only covers
     * posting the UI block, not the block itself.
     */
    private fun mSynchronized(foo: () -> Unit) {
        synchronized(this) {
            foo()
        }
    }

    /** 控件监听器 */
    private fun widgetListener() {

        //返回
        findViewById<LinearLayout>(R.id.login_back).onTap { finish() }

        //找回密码
        findViewById<TextView>(R.id.login_retrieve_password_btn).onTap { toRetrievePasswordActivity() }

        //马上注册
        findViewById<TextView>(R.id.login_register_btn).onTap { toRegisterActvity() }

        //点击确定
        findViewById<Button>(R.id.login_confirm_btn).onTap {
            // Disabling first blocks repeated taps while the captcha is open. Every outcome in
            // confirmClick and login that does not send a request enables the button again.
            changeBtnState(false)
            confirmClick()

        }

        //内容输入框获得焦点后监听焦点并根据情况改变背景和删除按钮是否显示
        //用户邮箱输入框
        findViewById<EditText>(R.id.login_account_et)
            .setOnFocusChangeListener { _, b ->
                if (b) {

                    // True marks the account field as the focused one in setChangeFocus.
                    setChangeFocus(true)

                }
            }

        //登录密码输入框
        findViewById<EditText>(R.id.login_password_et)
            .setOnFocusChangeListener { _, b ->
                if (b) {

                    setChangeFocus(false)

                }
            }

        //输入框监听器，当内容为空时，隐藏删除按钮
        //用户邮箱输入框
        findViewById<EditText>((R.id.login_account_et))
            .addTextChangedListener(
                MTextWatcher(
                    findViewById(R.id.login_account_et),
                    findViewById(R.id.login_account_delete_layout)
                )
            )
        //登录密码输入框
        findViewById<EditText>((R.id.login_password_et))
            .addTextChangedListener(
                MTextWatcher(
                    findViewById(R.id.login_password_et),
                    findViewById(R.id.login_password_delete_layout)
                )
            )

        //清除内容（必须为有效内容时才会有效）
        //登录密码清除
        findViewById<LinearLayout>(R.id.login_password_delete_layout)
            .onClick { findViewById<EditText>(R.id.login_password_et).setText("") }

        // Clears the account field, and MTextWatcher then hides this delete button.
        findViewById<LinearLayout>(R.id.login_account_delete_layout)
            .onClick {
                findViewById<EditText>(R.id.login_account_et).setText("")
            }


        //密码显示或者隐藏
        findViewById<LinearLayout>(R.id.login_password_visible_or_gone_layout)
            .onClick{
                // The flag and the checkbox both flip on every tap, so they stay in step only
                // because both start from the same state.
                passwordIsGone = !passwordIsGone
                findViewById<EditText>(R.id.login_password_et).setInputType(
                    passwordIsGone,
                    findViewById<CheckBox>(R.id.login_password_visible_or_gone)
                )
            }

        //软键盘弹出或者隐藏监听器
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {
            // An open keyboard shrinks the logo and lifts the content, and a closed keyboard
            // restores them. Each animation starts from fixed endpoints, not from the current
            // values.
            override fun onVisibilityChanged(isOpen: Boolean) {
                if (isOpen) {

                    smallLogo()

                } else {

                    bigLogo()

                }
            }
        })

        //监听内容是否发生改变来判断按钮是否变色
        //用户邮箱输入框
        findViewById<EditText>(R.id.login_account_et)?.addTextChangedListener(
            EnabledStateWatcherNew(
                findViewById(R.id.login_confirm_btn), listOf(
                    findViewById(R.id.login_account_et),
                    findViewById(R.id.login_password_et)
                )
            )
        )
        //登录密码输入框
        findViewById<EditText>(R.id.login_password_et)?.addTextChangedListener(
            EnabledStateWatcherNew(
                findViewById(R.id.login_confirm_btn), listOf(
                    findViewById(R.id.login_account_et),
                    findViewById(R.id.login_password_et)
                )
            )
        )

    }

    //修改输入框的内容显示成文字或者密文
    private fun EditText.setInputType(textIsVisible: Boolean, checkBox: CheckBox) {
        // The text length is read first so the cursor can be put back at the end after the
        // transformation method is swapped.
        val text = text.toString()
        when (textIsVisible) {
            true -> {
                transformationMethod = HideReturnsTransformationMethod.getInstance()
                setSelection(text.length)
            }
            false -> {
                transformationMethod = PasswordTransformationMethod.getInstance()
                setSelection(text.length)
            }
        }
        // Toggles the checkbox rather than setting it from textIsVisible.
        checkBox.isChecked = !checkBox.isChecked
    }

    /** 跳转到找回密码页面*/
    private fun toRetrievePasswordActivity() {
        Intent(this, RetrievePasswordActivity::class.java).apply {
            startActivity(this)
        }
    }

    /** 跳转到注册页面 */
    private fun toRegisterActvity() {
        Intent(this@LoginActivity, RegisterActvity::class.java).apply {
            startActivity(this)
        }
    }

    /** 跳转验证界面
     * countryCode 手机验证过来才需要参数*/
    private fun toVerificationActivity(pegeFlag: String, countryCode: String, account: String) {
        // Starts verification with request code LOGIN_VERIFICATION_LOGIN, so its reply reaches the
        // second branch of onActivityResult. countryCode is empty for the mail and Google flows.
        Intent(this, VerificationActivity::class.java).apply {
            putExtra(VerificationActivity.ACCOUNT, account)//账号
            putExtra(VerificationActivity.LOGIN_PARAM, viewModel.param)//界面需要
            putExtra(VerificationActivity.PEGE_FLAG, pegeFlag)//哪一个界面过来
            putExtra(VerificationActivity.COME_IN_FLAG, VerificationActivity.COME_IN_FLAG_LOGIN)//哪个页面跳到的验证页面
            putExtra(VerificationActivity.COUNTRY_CODE, countryCode)//手机验证需要
            startActivityForResult(this, VerificationActivity.LOGIN_VERIFICATION_LOGIN)
        }
    }

    /** 点击确定按钮 */
    private fun confirmClick() {

        // The callback receives a status and a string. Only SUCCESS with a non-empty string
        // reaches login, where the string becomes the third argument of viewModel.login. CLOSE, an
        // empty token and any other status enable the button again, and only the other statuses
        // also show a validation failure toast.
        ControlUtil().startVerification(this@LoginActivity) { v: Int, s: String ->
            when (v) {
                ControlUtil.SUCCESS -> {
                    if (s.isNotEmpty()) {
                        login(s)
                    } else {
                        changeBtnState(true)
                    }
                }
                ControlUtil.CLOSE -> {
                    changeBtnState(true)
                }
                else -> {
                    changeBtnState(true)
                    ToastUtil.showMessage(R.string.tips_fail_validation)
                }
            }
        }
    }

    /**
     * Checks the trimmed account first, then the password. Whichever is empty first enables the
     * button again and passes its message and field to tellUserError, and no request is made.
     */
    private fun login(s: String) {
        account = findViewById<EditText>(R.id.login_account_et)
            .text.toString().trim()

        val password = findViewById<EditText>(R.id.login_password_et)
            .text.toString().trim()

        when {
            account.isEmpty() -> {
                changeBtnState(true)
                tellUserError(
                    R.string.hintMail, findViewById(
                        R.id.login_account_et
                    )
                )

            }
            password.isEmpty() -> {
                changeBtnState(true)
                tellUserError(
                    R.string.emptyPassword, findViewById(
                        R.id.login_password_et
                    )
                )

            }
            else -> {
                Timber.d("asdfasdfsadf     login  else ")
                // postValue delivers true to the progressUpdate observer on the main thread, which
                // shows progress.
                viewModel.progressUpdate.postValue(true)
                UIUtil.hideKeyboard(this, findViewById<EditText>(R.id.login_account_et))

                // Applies the language preference to both the activity and the application before
                // sending the request.
                this.setPreferenceLanguage()
                NgdesApplication.instance.setPreferenceLanguage()

                // The result comes back through the loginSuccessUpdate and progressUpdate
                // observers set in viewModelListener.
                viewModel.login(account, password, s)
            }
        }

    }

    /** 改变焦点监听 */
    private fun setChangeFocus(isTopEt: Boolean) {
        // isTopEt true means the account field gained focus. The focused field's underline gets
        // the ffffff colour and the other gets 2E72FB, each with a night variant. The delete
        // button of the unfocused field is hidden, and the focused field's delete button appears
        // only if its trimmed text is non-empty.
        val night_white = R.color.line_ffffff_night
        val night_blue = R.color.line_2E72FB_night

        when (isTopEt) {
            true -> {
                //删除控制
                if (findViewById<EditText>(R.id.login_account_et).text.toString().trim()
                        .isNotEmpty()
                ) {
                    // Shown only for non-empty text; an empty field leaves the visibility as
                    // MTextWatcher last set it.
                    findViewById<LinearLayout>(R.id.login_account_delete_layout).visibility =
                        View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.login_password_delete_layout).visibility = View.GONE

                findViewById<View>(R.id.login_account_line).setBackgroundColor(
                    findViewById<View>(R.id.login_account_line).resources
                        .getColor(
                            when (GlobalValue.isNight!!) {
                                true -> night_white
                                false -> R.color.line_ffffff
                            }
                        )
                )

                //下划线控制
                findViewById<View>(R.id.login_password_line).setBackgroundColor(
                    findViewById<View>(R.id.login_account_line).resources
                        .getColor(
                            when (GlobalValue.isNight!!) {
                                true -> night_blue
                                false -> R.color.line_2E72FB
                            }
                        )
                )

            }
            false -> {
                //删除控制
                findViewById<LinearLayout>(R.id.login_account_delete_layout).visibility =
                    View.GONE
                // Without braces, this if guards only the single visibility assignment below.
                if (findViewById<EditText>(R.id.login_password_et).text.toString().trim().isNotEmpty()
                )
                    findViewById<LinearLayout>(R.id.login_password_delete_layout).visibility =
                        View.VISIBLE

                //下划线控制
                findViewById<View>(R.id.login_account_line).setBackgroundColor(
                    findViewById<View>(R.id.login_account_line).resources
                        .getColor(
                            when (GlobalValue.isNight!!) {
                                true -> night_blue
                                false -> R.color.line_2E72FB
                            }
                        )
                )

                findViewById<View>(R.id.login_password_line).setBackgroundColor(
                    findViewById<View>(R.id.login_account_line).resources
                        .getColor(
                            when (GlobalValue.isNight!!) {
                                true -> night_white
                                false -> R.color.line_ffffff
                            }
                        )
                )
            }
        }

    }

    /** logo大 */
    private fun bigLogo() {

        //动画
        val zoomBigX = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.login_logo),
            "scaleX",
            smallZoom,
            bigZoom
        )

        val zoomBigY = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.login_logo),
            "scaleY",
            smallZoom,
            bigZoom
        )

        val marginXAnimator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.login_logo),
            "translationX",
            smallTranslationX,
            0f
        )

        val marginTopAnimator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.login_logo),
            "translationY",
            smallTranslationY,
            0f
        )

        val translationYAnimator = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.login_content_layout),
            "translationY",
            smallContentLayoutTranslationY,
            0f
        )

        // Plays all five animators together for duration ms. The logo goes from scale 0.8 back to
        // 1.0, and the logo and content offsets return to 0.
        AnimatorSet().apply {
            play(zoomBigX)
                .with(zoomBigY)
                .with(marginTopAnimator)
                .with(marginXAnimator)
                .with(translationYAnimator)
            setDuration(this@LoginActivity.duration)
            start()
        }
    }

    /** logo小 */
    private fun smallLogo() {
        //动画
        val zoomSmallX = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.login_logo),
            "scaleX",
            bigZoom,
            smallZoom
        )

        val zoomSmallY = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.login_logo),
            "scaleY",
            bigZoom,
            smallZoom
        )

        val marginXAnimator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.login_logo),
            "translationX",
            0f,
            smallTranslationX
        )

        val marginTopAnimator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.login_logo),
            "translationY",
            0f,
            smallTranslationY
        )

        val translationYAnimator = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.login_content_layout),
            "translationY",
            0f,
            smallContentLayoutTranslationY
        )

        // Mirror of bigLogo: the logo shrinks from 1.0 to 0.8 and moves by smallTranslationX and
        // Y, while the content rises by moveUp.
        AnimatorSet().apply {
            play(zoomSmallX)
                .with(zoomSmallY)
                .with(marginTopAnimator)
                .with(marginXAnimator)
                .with(translationYAnimator)
            setDuration(this@LoginActivity.duration)
            start()
        }

    }

    /**
     * Both observers are tied to this activity's lifecycle, so they stop delivering once it is
     * destroyed.
     */
    private fun viewModelListener() {
        viewModel.loginSuccessUpdate.observe(this, Observer {
            if (it) {
                Timber.d("asdfasdfsadf     observe   ")
                // When data is null nothing happens. accountType 0 passes mobileArea as the
                // country code, types 1 and 2 pass an empty code, and any other value only
                // re-derives the button state. Exceptions from the branch are swallowed.
                viewModel.data?.apply {
                    Timber.d("asdfasdfsadf     apply   ")
                    try {
                        when (this.accountType) {
                            //手机
                            0 -> {
                                toVerificationActivity(
                                    VerificationActivity.PEGE_PHONE,
                                    this.mobileArea,
                                    this.accountId
                                )
                            }
                            //邮箱
                            1 -> toVerificationActivity(
                                VerificationActivity.PEGE_MAIL,
                                "",
                                this.accountId
                            )
                            //谷歌
                            2 -> toVerificationActivity(
                                VerificationActivity.PEGE_GOOGLE,
                                "",
                                this.accountId
                            )

                            else -> {
                                checkBtnState()
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        })

        // On false, the button state is worked out from the fields before progress is hidden. If
        // both fields are filled, this enables the button that the confirm tap disabled.
        viewModel.progressUpdate.observe(this, Observer {
            if (it) {
                progressShow()
            } else {
                checkBtnState()
                progressDismis()
            }
        })
    }

    /** 内容输入框的监听器 */
    class MTextWatcher(val et: EditText, val deleteLayout: LinearLayout) :
        TextWatcher {
        /** 当内容为空时，隐藏删除按钮；去掉首尾空白 */
        override fun afterTextChanged(s: Editable?) {
            // Reads the field itself, not s. When the text has leading or trailing whitespace,
            // setTextKeepState replaces it with the trimmed text, which runs this method again;
            // that second pass finds the lengths equal and stops. For example, "  ab " (length 5)
            // becomes "ab" (length 2). A space-only entry becomes empty and hides the delete
            // button, and the user can never keep a space at either end, in the password as well.
            et.text.toString().apply {
                if (length > 0) {
                    deleteLayout.visibility = View.VISIBLE
                    if (length != trim().length) {
                        et.setTextKeepState(trim())
                    }
                } else {
                    deleteLayout.visibility = View.GONE
                }
            }
        }

        /**
         * Only afterTextChanged reacts; the other two callbacks are left empty.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

}
