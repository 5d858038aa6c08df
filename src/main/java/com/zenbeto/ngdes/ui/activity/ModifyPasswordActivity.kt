/*
 * Lets the user either change the login password or set the capital password, chosen by an int
 * extra read in initTitle. init disables the submit button, wires the widget listeners, observes
 * the view model and loads the account info extra. Text watchers on the new and confirm fields
 * strip spaces, check the rule through StringUtil.checkPassword, store the text and flags, and
 * checkPassword decides whether the submit button is enabled. On submit the two entries must
 * match; then a security verification dialog is shown, and its success callback calls
 * viewModel.changeLoginPassword. The view model's LiveData results either close the activity with
 * RESULT_OK or dismiss the progress indicator.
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
import androidx.lifecycle.ViewModelProviders

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.dialogs.PersonalSecurityVerificationDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.ModifyLoginPasswordViewModel
import com.zenbeto.ngdes.model.PersonalSecurityVerificationViewModel
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.utils.StringUtil
import com.zenbeto.ngdes.utils.ToastUtil

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class ModifyPasswordActivity : SkinBaseActivity() {

    /**
     * Created lazily on first access, scoped to this activity through ViewModelProviders.
     */
    private val viewModel: ModifyLoginPasswordViewModel by lazy {
        ViewModelProviders.of(this).get(ModifyLoginPasswordViewModel::class.java)
    }

    /**
     * Read only by checkPassword; nothing in this class reassigns it, so it stays false and the
     * original password field never affects the button state.
     */
    private var originalPasswordIsEmpty = false

    // 新密码是否为空
    private var newPasswordIsEmpty = true

    // 确认密码是否为空
    private var confirmPasswordIsEmpty = true

    /**
     * Assigned in showVerificationDialog; the success and error observers act on it only when it
     * is non-null.
     */
    private var dialog : PersonalSecurityVerificationDialog?=null

    /**
     * Obtained through getViewModel and handed to the verification dialog inside its Bean.
     */
    private val personalSecurityVerificationViewModel : PersonalSecurityVerificationViewModel by lazy {
        getViewModel(this, PersonalSecurityVerificationViewModel::class.java)
    }

    private var originalPassword  =""
    /**
     * newPassword and confirmPassword hold the trimmed, space-free text passed in by the watchers;
     * they are compared on submit and then sent to the view model.
     */
    private var newPassword  =""
    private var confirmPassword  =""

    /**
     * Set by setMTitle from the page flag; both are passed to the dialog, and only the mobile flag
     * is passed to changeLoginPassword.
     */
    var verificationMobileFlag = ""
    var verificationMailFlag = ""

    /**
     * Visibility toggles: true means setInputType shows the text in plain form.
     */
    private var originalPasswordIsGone = false
    private var newPasswordIsGone = false
    private var confirmPasswordIsGone = false

    /**
     * True when setPasswordTips returned View.GONE, meaning the current text passed
     * StringUtil.checkPassword.
     */
    private var newPasswordIsGoneCheck = false
    private var confirmPasswordIsGoneCheck = false

    override fun setLayout(): Int {
        return R.layout.modify_login_password
    }

    /**
     * The button is disabled before any input arrives, and the observers are registered before
     * initTitle pushes the page flag.
     */
    override fun init() {
        setModifySubmitBtnState(false)
        widgetListener()
        viewModelUpdataListener()
        initTitle()

        // 初始化账户安全信息
        intent?.run {
            // When the extra is absent, accountInfo is left untouched, and showVerificationDialog
            // then does nothing while it is null.
            getSerializableExtra(PersonalVerificationSettingActivity.ACCOUNTINFO)?.let {
                // The cast throws if the extra holds another Serializable type.
                viewModel.accountInfo = it as AccountInfoBean
            }
        }
    }

    private fun viewModelUpdataListener() {
        // The title is refreshed only on a true emission.
        viewModel.pageFlagUpadata.observe(this,  Observer<Boolean> {
            if (it)setMTitle()
        })
        // On success the verification dialog is dismissed if it is still attached and visible,
        // then an empty result intent with RESULT_OK is set before finishing.
        viewModel.changeLoginPasswordUpadata.observe(this,  Observer<Boolean> {
            if (it){
                dialog?.run {
                    if (isAdded && dialog?.isShowing == true) mDismiss()
                }
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })
        // On failure only the progress indicator is closed, so the verification dialog stays on
        // screen.
        viewModel.changeLoginPasswordErrorUpadata.observe(this,  Observer<Boolean> {
            if (it){
                dialog?.run {
                    if (isAdded && dialog?.isShowing == true)progressDismis()
                }
            }

        })
    }

    private fun initTitle() {
        // A missing extra gives -1; setMTitle treats any flag other than the capital-password
        // value as the login-password page.
        val flag = intent.getIntExtra(PAGE_FLAG_NAME, -1)
        viewModel.setPageFlag(flag)
    }

    private fun setMTitle() {
        // Each branch sets both verification flags as a side effect and then yields the title
        // string.
        findViewById<TextView>(R.id.modify_title).text =
            if (viewModel.PAGE_FLAG == viewModel.PAGE_FLAG_CAPITAL_PASSWORD) {
                // 资金密码
                verificationMobileFlag = HttpAPI.BusinessTypeEnum.SETASSETPASS.flag
                verificationMailFlag = HttpAPI.BusinessTypeEnum.SETASSETPASS.flag
                getString(R.string.title_setting_capital_password)
            } else {
                // 修改登陆密码
                findViewById<LinearLayout>(R.id.modify_warning_layout).visibility = View.VISIBLE
                // The warning layout and its text are shown only on the login-password page.
                findViewById<TextView>(R.id.modify_warning).text =
                    resources.getString(R.string.tips_change_login_password)
                verificationMobileFlag = HttpAPI.BusinessTypeEnum.UPDATEPASS.flag
                verificationMailFlag = HttpAPI.BusinessTypeEnum.UPDATEPASS.flag
                getString(R.string.title_modify_login_password)
            }
    }

        /**
     * 控件监听
     */
    private fun widgetListener() {
        //返回
        findViewById<LinearLayout>(R.id.modify_back).onTap {
            // While progress is showing, a back tap only dismisses it; a later tap finishes the
            // activity.
            if (progressIsShowin())progressDismis()
            else finish()
        }

        // 点击 修改密码
        findViewById<Button>(R.id.modify_submit_btn).onTap {
            changeLoginPassword()
        }

        // 旧登陆密码删除点击
        findViewById<LinearLayout>(R.id.modify_original_password_del).onTap {
            // The original field has no text watcher here, so clearing it changes no flag;
            // clearing the other two fields goes through their watchers and disables the button.
            findViewById<EditText>(R.id.modify_original_password_et).setText("")
        }


        // 新密码删除点击
        findViewById<LinearLayout>(R.id.modify_new_password_del).onTap {
            findViewById<EditText>(R.id.modify_new_password_et).setText("")
        }

        // 重复密码删除点击
        findViewById<LinearLayout>(R.id.modify_confirm_password_del).onTap {
            findViewById<EditText>(R.id.modify_confirm_password_et).setText("")
        }


        // 原密码是否可见
        findViewById<LinearLayout>(R.id.modify_original_password_is_show_layout).onTap {
            // The stored flag is flipped first so setInputType receives the new state.
            originalPasswordIsGone = !originalPasswordIsGone
            setInputType(
                findViewById<EditText>(R.id.modify_original_password_et), originalPasswordIsGone,
                findViewById<CheckBox>(R.id.modify_original_password_is_show_btn)
            )
        }

        // 新密码是否可见
        findViewById<LinearLayout>(R.id.modify_new_password_is_show_layout).onTap {
            newPasswordIsGone = !newPasswordIsGone
            setInputType(
                findViewById<EditText>(R.id.modify_new_password_et), newPasswordIsGone,
                findViewById<CheckBox>(R.id.modify_new_password_is_show_btn)
            )
        }

        // 确认密码是否可见
        findViewById<LinearLayout>(R.id.modify_confirm_password_is_show_layout).onTap {
            confirmPasswordIsGone = !confirmPasswordIsGone
            setInputType(
                findViewById<EditText>(R.id.modify_confirm_password_et), confirmPasswordIsGone,
                findViewById<CheckBox>(R.id.modify_confirm_password_is_show_btn)
            )
        }

        // 新密码 TextWatch
        findViewById<EditText>(R.id.modify_new_password_et).apply {
            // Focus changes recolor the underline and the delete button; no callback is passed, so
            // foo stays null.
            setOnFocusChangeListener(
                MOnFocusChangeListener(
                    this,
                    this@ModifyPasswordActivity.findViewById(R.id.login_password_line2),
                    this@ModifyPasswordActivity.findViewById(R.id.modify_new_password_del),
                    this@ModifyPasswordActivity.findViewById(R.id.modify_new_password_error_tip)
                )
            )
            // The callback receives the trimmed text and whether it is empty, updates the rule
            // flag and the stored text, then rechecks the button.
            addTextChangedListener(
                MTextWatcher(this, this@ModifyPasswordActivity.findViewById(R.id.modify_new_password_del)) { s, b ->
                    newPasswordIsGoneCheck = setPasswordTips(
                        s,
                        this@ModifyPasswordActivity.findViewById(R.id.modify_new_password_error_tip),
                        this@ModifyPasswordActivity.findViewById(R.id.login_password_line2)
                    ) == View.GONE

                    newPasswordIsEmpty = b
                    newPassword = s
                    checkPassword()
                }
            )
        }

        // 重复新密码 TextWatch
        findViewById<EditText>(R.id.modify_confirm_password_et).apply {
            setOnFocusChangeListener(
                MOnFocusChangeListener(
                    this,
                    this@ModifyPasswordActivity.findViewById(R.id.login_password_line3),
                    this@ModifyPasswordActivity.findViewById(R.id.modify_confirm_password_del),
                    this@ModifyPasswordActivity.findViewById(R.id.modify_confirm_password_error_tip)
                )
            )
            addTextChangedListener(
                MTextWatcher(this, this@ModifyPasswordActivity.findViewById(R.id.modify_confirm_password_del)) { s, b ->
                    confirmPasswordIsGoneCheck = setPasswordTips(
                        s,
                        this@ModifyPasswordActivity.findViewById(R.id.modify_confirm_password_error_tip),
                        this@ModifyPasswordActivity.findViewById(R.id.login_password_line3)
                    ) == View.GONE
                    // The confirm field follows the same steps as the new field, using its own
                    // tip, underline and flags.
                    confirmPasswordIsEmpty = b
                    confirmPassword = s
                    checkPassword()
                }
            )
        }
    }

    /**
     * 修改登陆密码
     */
    private fun changeLoginPassword() {
        // Matching is checked only here, not in checkPassword; for example "abc123" against
        // "abc124" shows a toast and no dialog.
        UIUtil.hideKeyboard(this, findViewById(R.id.modify_confirm_password_et))
        when {
            confirmPassword != newPassword -> ToastUtil.showMessage(R.string.tips_password_different)
            else -> showVerificationDialog(newPassword, confirmPassword)
        }
    }

    //显示安全验证弹框
    private fun showVerificationDialog(newPassword: String, confirmPassword: String) {
        // With no account info loaded, the block is skipped and no dialog appears.
        viewModel.accountInfo?.run {
            //弹出验证弹窗
            val bean = PersonalSecurityVerificationDialog.Bean(
                personalSecurityVerificationViewModel,
                isLoginShow = false,
                isPhoneShow = phoneState == phoneOpen,
                isMailboxShow = emailState == emailOpen,
                isGoogleShow = googleState == googleOpen,
                phoneNum = phone?: "",
                mailboxNum = email?: "",
                mobileArea = mobileArea?: "",
                verificationMobileFlag = verificationMobileFlag,
                verificationMailFlag = verificationMailFlag
            )
            // The dialog is kept in the field so the LiveData observers can dismiss it later.
            dialog = PersonalSecurityVerificationDialog.newInstance(bean)
            dialog!!.show(supportFragmentManager)
            // The first callback is empty; the second ignores loginPassword and sends the three
            // codes with the passwords captured when the dialog was opened.
            dialog!!.setCall({
            }, { loginPassword, smsVerifyCode, emailVerifyCode, verifyCode ->
                //成功回调
                viewModel.changeLoginPassword(
                    smsVerifyCode,
                    emailVerifyCode,
                    verifyCode,
                    newPassword,
                    confirmPassword,
                    verificationMobileFlag
                )
            })
        }
    }


    /**
     * 检验 密码
     */
    private fun checkPassword() {
        // All five must hold: for example, a valid new password with an empty confirm field keeps
        // the button disabled.
        setModifySubmitBtnState(
            !originalPasswordIsEmpty && !newPasswordIsEmpty
                    && !confirmPasswordIsEmpty && newPasswordIsGoneCheck && confirmPasswordIsGoneCheck
        )
    }

    /**
     * 设置 修改密码按钮 状态
     */
    private fun setModifySubmitBtnState(state: Boolean) {
        // isSelected is always set to the opposite of isEnabled.
        if (state) {
            findViewById<Button>(R.id.modify_submit_btn).isEnabled = true
            findViewById<Button>(R.id.modify_submit_btn).isSelected = false
        } else {
            findViewById<Button>(R.id.modify_submit_btn).isEnabled = false
            findViewById<Button>(R.id.modify_submit_btn).isSelected = true
        }
    }

    /**
     * 设置 输入类型
     */
    private fun setInputType(editText: EditText, isView: Boolean, cb: CheckBox) {
        // isView true uses HideReturnsTransformationMethod to show plain text; false masks it
        // again.
        editText.transformationMethod =
            if (isView) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        // Moves the cursor to the end of the text after the transformation is swapped.
        editText.setSelection(editText.text.toString().length)
        // The checkbox is flipped rather than set from isView, so it stays in step only if it
        // starts unchecked while the field is masked.
        cb.isChecked = !cb.isChecked
    }


    /**
     * Recolors the underline from StringUtil.checkPassword on each focus change and shows the
     * delete button only when the field has text.
     */
    class MOnFocusChangeListener(
        val et: EditText,
        val line: View,
        private val del: LinearLayout,
        private val errorTip: TextView,
        val foo: ((s: String) -> Unit)? = null

    ) : View.OnFocusChangeListener {
        /**
         * p1 is true when focus is gained; an invalid entry then shows the error tip, while losing
         * focus recolors the line but never hides the tip.
         */
        override fun onFocusChange(p0: View?, p1: Boolean) {
            val s = et.text.toString().trim()
            if (p1) {

                if (StringUtil.checkPassword(s)) line.setBackgroundResource(R.color.colorBlue)
                else {
                    errorTip.visibility = View.VISIBLE
                    line.setBackgroundResource(R.color.text_color_red)
                }
            } else {

                if (StringUtil.checkPassword(s)) line.setBackgroundResource(R.color.line_ebeef5)
                else line.setBackgroundResource(R.color.text_color_red)

            }
            if (s.isEmpty()) del.visibility = View.GONE
            else del.visibility = View.VISIBLE

            foo?.invoke(s)
        }
    }

    /**
     * Removes spaces from input as it is typed and reports the cleaned text to foo.
     */
    class MTextWatcher(val et: EditText,
                       private val del: LinearLayout,
                       val foo: ((s: String,isEmpty:Boolean) -> Unit)?) :
        TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun afterTextChanged(p0: Editable?) {
            if (p0 == null) return
            val trimmed = et.text.toString().trim()
            val s = trimmed.replace(" ", "")
            // "ab c" has length 4 and cleans to "abc" with length 3, so the text is replaced;
            // setTextKeepState fires this method again, and that pass finds equal lengths and
            // continues.
            if (s.length != p0.length) {
                //字符串有空格
                et.setTextKeepState(s)
                // Returning here keeps foo from seeing the text before it was cleaned.
                return
            }

            // Emptiness is taken from the trimmed text, so whitespace-only input counts as empty.
            val isEmpty = trimmed.isEmpty()
            if (isEmpty) del.visibility = View.GONE
            else del.visibility = View.VISIBLE

            // 验证真假
            foo?.invoke(trimmed, isEmpty)
        }
    }



    /**
     * 判断 密码 规则
     */
    private fun setPasswordTips(
        s: String, errotTip: TextView, line: View
    ): Int {
        // Returns View.GONE for valid text, which callers compare against to set their check
        // flags.
        var res: Int
        if (StringUtil.checkPassword(s)) {
            line.setBackgroundResource(R.color.colorBlue)
            res = View.GONE
        } else {
            line.setBackgroundResource(R.color.text_color_red)
            res = View.VISIBLE
        }
        errotTip.visibility = res
        return res
    }

    /**
     * PAGE_FLAG_NAME is the intent extra key read in initTitle, and the two ints are its possible
     * values.
     */
    companion object {
        //页面标识
        const val PAGE_FLAG_NAME = "PAGE_FLAG_NAME"

        //修改登陆密码 页面标识
        const val PAGE_FLAG_LOGIN_PASSWORD = 2

        //修改资金密码 页面标识
        const val PAGE_FLAG_CAPITAL_PASSWORD = 1

    }
}
