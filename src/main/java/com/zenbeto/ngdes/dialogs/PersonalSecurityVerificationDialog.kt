/*
 * Shows a dialog that collects up to four verification inputs and reveals only the sections whose
 * show flags are set in the Bean passed through the fragment arguments. newInstance stores the
 * Bean, onActivityCreated reads it back and runs the four init methods, and each of them attaches
 * a watcher that updates that field's empty flag and then calls setConfirmBtnState. Confirm is
 * enabled only when every shown field has non-blank text. A confirm tap shows a spinner and passes
 * the trimmed texts to the caller's callback, and the caller must call progressDismis to restore
 * the button and mDismiss to close, because the plain dismiss is overridden.
 */
package com.zenbeto.ngdes.dialogs

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.PersonalSecurityVerificationViewModel
import com.zenbeto.ngdes.utils.AccountTool
import com.zenbeto.ngdes.utils.Countdown
import com.zenbeto.ngdes.utils.config.PERIOD_EMAIL
import com.zenbeto.ngdes.utils.config.PERIOD_SMS
import com.zenbeto.ngdes.utils.onClick
import java.io.Serializable
import timber.log.Timber

/**
 * 验证弹窗
 */
class PersonalSecurityVerificationDialog : BaseGravityDialogNew(), LifecycleOwner {

    /**
     * Invoked on a cancel tap just before mDismiss closes the dialog.
     */
    var cancel: (() -> Unit)? = null
    /**
     * Receives the trimmed login, phone, mailbox and google texts, in that order; a hidden section
     * still contributes its field's current text.
     */
    var confirmBtn: ((String, String, String, String) -> Unit)? = null

    /**
     * A new Countdown replaces this on each resend tap, and onDestroy stops whichever one is held
     * at that moment.
     */
    private var countdownPhone: Countdown? = null
    private var countdownMailbox: Countdown? = null

    /**
     * Read only once, by initPhoneShow and initGoogleShow during onActivityCreated, so they must
     * be set before the dialog is shown.
     */
    var isResetPhone = false
    var isResetGoogle = false

    private val accountTool: AccountTool by lazy {
        AccountTool()
    }

    /**
     * These start as true, so confirm stays disabled until each shown field gets text;
     * setConfirmBtnState ignores the flags of hidden sections.
     */
    private var loginEtIsNullOrEmpty = true
    private var phoneEtEtIsNullOrEmpty = true
    private var mailboxEtEtIsNullOrEmpty = true
    private var googleEtEtIsNullOrEmpty = true

    /**
     * When this is null, every init method and setConfirmBtnState returns without doing anything,
     * so the layout keeps its inflated state.
     */
    private var bean: Bean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Taps outside the dialog do not close it, so it closes only through mDismiss.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_personal_security_verification, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast assumes the argument was stored by newInstance; any other Serializable under
        // TAG_BEAN would throw here.
        arguments?.let {
            it.getSerializable(TAG_BEAN)?.let {
                bean = it as Bean
            }
        }

        // The sections are set up before the button state is computed, so the initial enabled
        // state reflects which sections are visible.
        initLoginShow()
        initPhoneShow()
        initMailboxShow()
        initGoogleShow()

        setConfirmBtnState()

        // The spinner is shown before the callback runs; if no callback is set, the button is left
        // disabled with the spinner and nothing else happens.
        requireView().findViewById<Button>(R.id.psv_confirm_btn).onTap {
            progressShow()
            confirmBtn()
        }

        requireView().findViewById<TextView>(R.id.psv_cancel).onTap {
            cancel?.invoke()
            mDismiss()
        }
        val rootLayout: LinearLayout = requireView().findViewById(R.id.root_layout)
        // Setting an empty click handler makes the root layout clickable, so taps on it are
        // consumed rather than passed to views behind it.
        rootLayout.onClick {}
    }

    /**
     * Any dismiss() call only logs, so the dialog stays open; mDismiss is the path that actually
     * closes it.
     */
    override fun dismiss() {
        Timber.d("")
    }

    fun mDismiss() {
        super.dismiss()
    }

    /**
     * Stops the current countdowns so they do not keep updating views after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownPhone?.countdownStop()
        countdownMailbox?.countdownStop()
    }

    /**
     *  确认按钮响应事件
     */
    private fun confirmBtn() {
        // With no callback set, a confirm tap does nothing beyond the spinner shown by
        // progressShow.
        if (confirmBtn != null) {
            val loginEtStr = requireView().findViewById<EditText>(R.id.psv_login_et).text.toString().trim()
            val phoneEtStr = requireView().findViewById<EditText>(R.id.psv_phone_et).text.toString().trim()
            val mailboxEtStr = requireView().findViewById<EditText>(R.id.psv_mailbox_et).text.toString().trim()
            val googleEtStr = requireView().findViewById<EditText>(R.id.psv_google_et).text.toString().trim()
            confirmBtn!!.invoke(loginEtStr, phoneEtStr, mailboxEtStr, googleEtStr)
        }
    }

    /**
     * Clears the label, shows the animated drawable loaded by Glide in the overlay image, and
     * disables the button so repeated taps cannot re-send.
     */
    private fun progressShow() {
        requireView().findViewById<Button>(R.id.psv_confirm_btn).text = ""
        requireView().findViewById<ImageView>(R.id.psv_confirm_iv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.psv_confirm_iv)?.let { Glide.with(it).load(R.drawable.btn_progress).into(it) }
        requireView().findViewById<Button>(R.id.psv_confirm_btn).isEnabled = false
    }

    /**
     * Restores the label and re-enables the button unconditionally; it does not re-check field
     * contents through setConfirmBtnState.
     */
    fun progressDismis() {
        requireView().findViewById<Button>(R.id.psv_confirm_btn).text = getString(R.string.labelConfirm)
        requireView().findViewById<ImageView>(R.id.psv_confirm_iv).visibility = View.GONE
        requireView().findViewById<Button>(R.id.psv_confirm_btn).isEnabled = true
    }

    /**
     * 设置确认按钮可点状态
     */
    private fun setConfirmBtnState() {

        // For example, with login and phone shown, login "abc" and phone blank, phoneMissing is
        // true, so the button is disabled and selected; once the phone field gets text, all four
        // values are false and it becomes enabled.
        bean?.let {
            val loginMissing: Boolean
            val phoneMissing: Boolean
            val mailboxMissing: Boolean
            val googleMissing: Boolean

            loginMissing = if (it.isLoginShow) loginEtIsNullOrEmpty else false
            phoneMissing = if (it.isPhoneShow) phoneEtEtIsNullOrEmpty else false
            mailboxMissing = if (it.isMailboxShow) mailboxEtEtIsNullOrEmpty else false
            googleMissing = if (it.isGoogleShow) googleEtEtIsNullOrEmpty else false

            if (loginMissing || phoneMissing || mailboxMissing || googleMissing) {
                requireView().findViewById<Button>(R.id.psv_confirm_btn).isEnabled = false
                requireView().findViewById<Button>(R.id.psv_confirm_btn).isSelected = true
            } else {
                requireView().findViewById<Button>(R.id.psv_confirm_btn).isEnabled = true
                requireView().findViewById<Button>(R.id.psv_confirm_btn).isSelected = false
            }
        }
    }

    /**
     * The return inside let exits initLoginShow itself, so a hidden section gets no listeners.
     */
    private fun initLoginShow() {

        bean?.let {
            if (!it.isLoginShow) {
                return
            }

            requireView().findViewById<TextView>(R.id.psv_login_name).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.psv_login_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.psv_login_line).visibility = View.VISIBLE

            // Clearing the text fires the watcher below, which hides this clear button and
            // disables confirm.
            requireView().findViewById<LinearLayout>(R.id.psv_login_del).onClick {
                requireView().findViewById<EditText>(R.id.psv_login_et).setText("")
            }

            // Only gaining focus shows or hides the clear button; losing focus leaves it as it
            // was.
            requireView().findViewById<EditText>(R.id.psv_login_et).setOnFocusChangeListener { view, hasFocus ->

                if (hasFocus) {
                    var edText = requireView().findViewById<EditText>(R.id.psv_login_et).text.toString().trim()
                    if (edText.isEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.psv_login_del).visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.psv_login_del).visibility = View.VISIBLE
                    }
                }
            }

            requireView().findViewById<EditText>(R.id.psv_login_et).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // The text is trimmed before the check, so a field of only spaces counts as empty
                // and keeps confirm disabled.
                override fun afterTextChanged(s: Editable?) {
                    var str = requireView().findViewById<EditText>(R.id.psv_login_et).text.toString()
                    var edText = str.trim()
                    loginEtIsNullOrEmpty = edText.isNullOrEmpty()

                    if (edText.isEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.psv_login_del).visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.psv_login_del).visibility = View.VISIBLE
                    }

                    setConfirmBtnState()
                }
            })
        }
    }

    private fun initPhoneShow() {

        bean?.let {
            if (!it.isPhoneShow) {
                return
            }

            requireView().findViewById<TextView>(R.id.psv_phone_name).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.psv_phone_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.psv_phone_line).visibility = View.VISIBLE

            // In reset mode, the masked phone from AccountTool is followed by the original-number
            // label; otherwise the masked phone is shown alone.
            requireView().findViewById<TextView>(R.id.psv_phone_name).text = if (isResetPhone) {
                StringBuilder(accountTool.maskPhone)
                    .append(getString(R.string.label_original_phone_number)).toString()
            } else {
                accountTool.maskPhone
            }

            // Each tap starts a countdown on this TextView and requests an SMS code through the
            // view model.
            requireView().findViewById<TextView>(R.id.psv_phone_retransmission).onTap {
                sendPhoneVerificationCode(requireView().findViewById<TextView>(R.id.psv_phone_retransmission))
            }

            requireView().findViewById<EditText>(R.id.psv_phone_et).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    var str = requireView().findViewById<EditText>(R.id.psv_phone_et).text.toString()
                    var edText = str.trim()
                    phoneEtEtIsNullOrEmpty = edText.isNullOrEmpty()
                    setConfirmBtnState()
                }
            })
        }
    }

    private fun initMailboxShow() {
        // Any exception while setting up the mailbox section is caught and logged with an empty
        // message, which can leave the section partly set up.
        try {

            bean?.let {
                if (!it.isMailboxShow) {
                    return
                }

                requireView().findViewById<TextView>(R.id.psv_mailbox_name).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.psv_mailbox_layout).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.psv_mailbox_line).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.psv_mailbox_name).text = accountTool.maskEmail
                requireView().findViewById<TextView>(R.id.psv_mailbox_retransmission).onTap {
                    sendMailboxVerificationCode(requireView().findViewById<TextView>(R.id.psv_mailbox_retransmission))
                }

                requireView().findViewById<EditText>(R.id.psv_mailbox_et).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        var str = requireView().findViewById<EditText>(R.id.psv_mailbox_et).text.toString()
                        var edText = str.trim()
                        mailboxEtEtIsNullOrEmpty = edText.isNullOrEmpty()
                        setConfirmBtnState()
                    }
                })
            }
        } catch (e: Exception) {
            Timber.d("")
        }
    }

    private fun initGoogleShow() {

        bean?.let {
            if (!it.isGoogleShow) {
                return
            }

            requireView().findViewById<TextView>(R.id.psv_google_name).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.psv_google_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.psv_google_line).visibility = View.VISIBLE

            // The google label text switches on isResetGoogle, with no masked account value in
            // either case.
            var str = if (isResetGoogle) R.string.label_google_verification_code_reset else R.string.label_google_verification_code
            requireView().findViewById<TextView>(R.id.psv_google_name).text = getString(str)
            // The google section has no code request; its tap pastes the clipboard text into the
            // input instead.
            requireView().findViewById<TextView>(R.id.psv_google_retransmission).onTap {
                sendGoogleVerificationCode()
            }

            requireView().findViewById<EditText>(R.id.psv_google_et).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    var str = requireView().findViewById<EditText>(R.id.psv_google_et).text.toString()
                    var edText = str.trim()
                    googleEtEtIsNullOrEmpty = edText.isNullOrEmpty()
                    setConfirmBtnState()
                }
            })
        }
    }

    /**
     * 发送手机验证码
     */
    private fun sendPhoneVerificationCode(view: TextView) {
        // Returns before the countdown starts, so without a Bean the button text is not changed.
        if (null == bean) return

        countdownPhone = Countdown()
        // The non-null assertion throws if GlobalValue.isNight was never set.
        var night = GlobalValue.isNight!!
        // The countdown runs for PERIOD_SMS on the given view, with colours chosen by night mode,
        // and the retransmission text is used as the second string resource.
        countdownPhone?.countdownStart(
            view, PERIOD_SMS, R.string.countdown_new, R.string.label_retransmission,
            if (night) R.color.text_c0c4cc_night else R.color.text_c0c4cc, R.color.colorBlue
        )
        // The phone number, mobile area and mobile flag come straight from the Bean, with no check
        // here for blank values.
        bean?.let { it.viewModel.sendSmsCodeV3(it.phoneNum, it.mobileArea, it.verificationMobileFlag) }
    }

    /**
     * 发送邮箱验证码
     */
    private fun sendMailboxVerificationCode(view: TextView) {
        if (null == bean) return

        countdownMailbox = Countdown()
        var night = GlobalValue.isNight!!
        countdownMailbox?.countdownStart(
            view, PERIOD_EMAIL, R.string.countdown_new, R.string.label_retransmission,
            if (night) R.color.text_c0c4cc_night else R.color.text_c0c4cc, R.color.colorBlue
        )
        // Sends the mailbox number and mail flag from the Bean; the countdown above uses
        // PERIOD_EMAIL instead of PERIOD_SMS.
        bean?.let { it.viewModel.sendEmailCodeV3(it.mailboxNum, it.verificationMailFlag) }
    }

    /**
     * 将粘贴板内容填入谷歌验证码输入框
     */
    private fun sendGoogleVerificationCode() {
        // setText fires the google watcher, so the empty flag and confirm state update as if the
        // user had typed the text.
        requireView().findViewById<EditText>(R.id.psv_google_et).setText(getPasteString())
    }

    /**
     * 获取粘贴板内容
     */
    private fun getPasteString(): String {
        // activity!! throws if the fragment is detached when this runs.
        val ss = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val c = ss.primaryClip
        var str = ""
        c?.let {
            if (it.itemCount > 0) {
                // Only the first clip item is used; a missing clip, a clip with zero items or a
                // non-text item all give an empty string.
                str = it.getItemAt(0).text?.toString() ?: ""
            }
        }
        return str
    }

    /**
     * @param cancel 取消回调
     * @param confirmBtn 确认回调
     */
    fun setCall(
        cancel: (() -> Unit)? = null, confirmBtn: ((String, String, String, String) -> Unit),
    ) {
        // Both callbacks are stored in public fields, so a later call replaces the earlier ones;
        // cancel may be null, and then a cancel tap only closes the dialog.
        this.confirmBtn = confirmBtn
        this.cancel = cancel
    }

    companion object {

        /**
         * Bundle key under which newInstance stores the Bean and onActivityCreated reads it.
         */
        const val TAG_BEAN = "TAG_BEAN"

        /**
         * 新建dialog
         */
        fun newInstance(bean: Bean): PersonalSecurityVerificationDialog {
            // The Bean goes into the arguments Bundle as a Serializable, so Bean and its fields
            // must be serializable.
            val args = Bundle()
            args.putSerializable(TAG_BEAN, bean)

            val fragment = PersonalSecurityVerificationDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The four show flags choose which sections are set up and required for confirm; the strings
     * are passed unchanged to the view model's send methods.
     */
    data class Bean(
        val viewModel: PersonalSecurityVerificationViewModel, // viewmodel
        var isLoginShow: Boolean = false, // 密码输入框是否显示
        var isPhoneShow: Boolean = false,   //  手机验证码输入框是否显示
        var isMailboxShow: Boolean = false, // 邮箱验证码输入框是否显示
        var isGoogleShow: Boolean = false, // 谷歌验证码输入框是否显示
        val phoneNum: String = "", // 手机号码
        val mailboxNum: String = "", // 邮箱号码
        val mobileArea: String = "", // mobile_area
        val verificationMobileFlag: String = "",  // verification_mobile_flag手机验证码flag
        val verificationMailFlag: String = "",  // verification_mail_flag邮箱验证码flag
        val verificationGoogleFlag: String = "",
    ) : Serializable
}
