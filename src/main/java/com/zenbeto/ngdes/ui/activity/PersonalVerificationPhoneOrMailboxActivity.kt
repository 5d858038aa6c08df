/*
 * Runs one step of binding or resetting a phone, email or Google authenticator. The user types a
 * six-digit code, the activity checks it through PersonalVerificationPhoneOrMailboxViewModel, then
 * opens PersonalSecurityVerificationDialog to collect the other verification codes and submit the
 * bind or reset request. init registers listeners and LiveData observers, reads the intent extras
 * into the view model and sends the first code at once, so the page flag must be set before
 * sendVerificationCode branches on viewModel.flag. A successful bind refetches account info, and
 * the refreshed AccountInfoBean is returned to the caller as the activity result.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.view.forEach
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.dialogs.PersonalSecurityVerificationDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.PersonalSecurityVerificationViewModel
import com.zenbeto.ngdes.model.PersonalVerificationPhoneOrMailboxViewModel
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.utils.Countdown
import com.zenbeto.ngdes.utils.textColor
import kotlinx.android.synthetic.main.verification_phone_or_mailbox_layout.*

class PersonalVerificationPhoneOrMailboxActivity : SkinBaseActivity() {

    // Drives code sending, code checking, binding, the page title and the tips text; it is created
    // lazily on first use in init.
    val viewModel by lazy {
        getViewModel(this, PersonalVerificationPhoneOrMailboxViewModel::class.java)
    }
    // Never observed here; it is only handed to the verification dialog inside its Bean.
    private val personalSecurityVerificationViewModel by lazy {
        getViewModel(this, PersonalSecurityVerificationViewModel::class.java)
    }

    // Refetched after any bind succeeds, and its success observer is what finishes the activity.
    private val viewModelAccountInfo by lazy {
        getViewModel(this, AccountInfoViewModel::class.java)
    }

    // Holds the countdown started by the latest send so that onDestroy can stop it.
    private var countdownPhone: Countdown? = null

    // Always mirrors the trimmed input, because setIsSelection writes it on every accepted change;
    // confirm sends it as the code.
    private var verificationNum = ""
    //    绑定的账户（邮箱或手机号）
    private var account: String = ""
    // Calling code from the COUNTRY_NUM extra, left empty when the extra is absent; used for the
    // SMS and for the phone bind request.
    private var countryNum: String = ""

    //标题标志
    var titleFlag: Int = -1

    // Business type of the current step, written by sendVerificationCode and
    // showVerificationDialog; confirm passes it to both the phone and the email code check.
    var verificationMobileFlag = ""
    // Only ever set equal to verificationMobileFlag inside showVerificationDialog.
    var verificationMailFlag = ""


    // setIsSelection("") starts with confirm disabled. Observers are attached before the extras
    // set the page flag, and the code is sent last because it depends on that flag.
    override fun init() {
        setIsSelection(contentEt = "")
        widgetListener()
        viewModelUpdataListener()

        initIntenData()
        sendVerificationCode()
    }

    /**
     * 导入页面标志 手机或邮箱
     */
    private fun initIntenData() {
        val intent = intent
        if (intent != null) {
            // A missing page flag becomes -1, which matches none of MAILBOX, PHONE or GOOGLE.
            val intExtra = intent.getIntExtra(PAGE_FLAG, -1)
            // A missing ACCOUNT extra makes !! throw, and the catch turns that into an empty
            // account.
            account = try {
                intent.getStringExtra(ACCOUNT)!!
            } catch (e: Exception) {
                ""
            }
            viewModel.setPageFlag(account, intExtra)
            titleFlag = intent.getIntExtra(PersonalVerificationSettingActivity.TITLE_FLAG, -1)

            try {
                intent.getStringExtra(COUNTRY_NUM)?.let {
                    countryNum = it
                }
            } catch (e: Exception) {
            }

            // Account info passed in by the settings screen. Its open and close states decide
            // which factors the dialog asks for, and it is returned on success.
            viewModel.accountInfo = intent.getSerializableExtra(PersonalVerificationSettingActivity.ACCOUNTINFO) as AccountInfoBean
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer updates the send button after the views are
        // destroyed.
        countdownPhone?.countdownStop()
    }

    /**
     * 监听器
     */
    private fun widgetListener() {
        //        返回
        back.onTap {
            // While loading is shown, back only hides it; a second press closes the page.
            if (progressIsShowin()) {
                progressDismis()
            } else {
                finish()
            }
        }
        //        确认
        pvp_confirm_btn.onTap {
            // The email check also receives verificationMobileFlag, which sendVerificationCode set
            // to BINDEMAIL for MAILBOX. A Google code is validated from the typed digits alone.
            when (viewModel.flag) {
                PHONE -> {
                    viewModel.checkPhoneCode(account, verificationNum, verificationMobileFlag)
                }
                MAILBOX -> {
                    viewModel.checkEmailCode(account, verificationNum, verificationMobileFlag)
                }
                GOOGLE -> {
                    viewModel.validateGoogleCode(verificationNum)
                }
            }
        }
        //        发送验证码
        pvp_send_btn.onTap {
            sendVerificationCode()
        }
        pvp_content_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // If trimming changed the text, it is written back and handled when the watcher
                // fires again. For example, " 123" is replaced by "123", and that second pass then
                // updates the boxes.
                val contentEt = pvp_content_et.text.toString().trim().trim()
                if (contentEt.length != pvp_content_et.text.toString().length) {
                    pvp_content_et.setTextKeepState(contentEt)
                    return
                }
                contentEtChange(contentEt)
                setIsSelection(contentEt)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}


        })
    }

    /**
     * 发送验证码
     */
    private fun sendVerificationCode() {
        // A new 60-second countdown starts on the send button, with its disabled colour chosen by
        // night mode.
        countdownPhone = Countdown()
        countdownPhone?.apply {
            countdownStart(
                pvp_send_btn, 60, R.string.countdown_new, R.string.label_retransmission,
                if (GlobalValue.isNight()!!) R.color.text_c0c4cc_night else R.color.text_c0c4cc,
                R.color.colorBlue
            )
        }
        // GOOGLE has no branch, so no code is sent, although the countdown above still runs; the
        // page-flag observer hides the send layout in that case.
        when (viewModel.flag) {
            PHONE -> {
                // Bind mode uses BINDPHONE, and every other title flag uses RESETPHONE.
                verificationMobileFlag =
                    if (titleFlag == PersonalVerificationSettingActivity.TITLE_FLAG_BIND) HttpAPI.BusinessTypeEnum.BINDPHONE.flag else HttpAPI.BusinessTypeEnum.RESETPHONE.flag
                viewModel.sendSms(
                    account,
                    countryNum,
                    if (titleFlag == PersonalVerificationSettingActivity.TITLE_FLAG_BIND) HttpAPI.BusinessTypeEnum.BINDPHONE.flag else HttpAPI.BusinessTypeEnum.RESETPHONE.flag
                )
            }
            MAILBOX -> {
                verificationMobileFlag = HttpAPI.BusinessTypeEnum.BINDEMAIL.flag
                viewModel.sendEmail(
                    account,
                    HttpAPI.BusinessTypeEnum.BINDEMAIL.flag
                )
            }
        }
    }


    /**
     * Viewmodel更新监听
     */
    private fun viewModelUpdataListener() {
        // Each successful first-step check, whether phone, email or Google, leads to the
        // second-factor dialog.
        viewModel.checkPhoneCodeUpdate.observe(this) {
            if (it) {
                showVerificationDialog()
            }
        }
        viewModel.checkEmailCodeUpdate.observe(this) {
            if (it) {
                showVerificationDialog()
            }
        }
        viewModel.bindEmailUpdate.observe(this) {
            if (it) {
                // The activity does not finish yet; it waits for the account refresh so it can
                // return current data.
                viewModelAccountInfo.fetchAccountInfo()
            }
        }
        viewModel.bindPhoneUpdate.observe(this) {
            if (it) {
                viewModelAccountInfo.fetchAccountInfo()
            }
        }
        viewModel.bindGoogleUpdate.observe(this) {
            if (it) {
                viewModelAccountInfo.fetchAccountInfo()
            }
        }
        viewModel.validateGoogleCodeUpdate.observe(this) {
            if (it) {
                showVerificationDialog()
            }
        }
        viewModel.validateGoogleCodeErrorUpdate.observe(this) {

        }
        // Finishes only if the refresh actually produced account info; otherwise the page stays
        // open.
        viewModelAccountInfo.accountInfoSuccessUpdate.observe(this) {
            if (it) {
//                更新成功,刷新用户信息
                viewModelAccountInfo.accountInfo?.let {
                    viewModel.accountInfo = it
                    successFinish()
                }

            }
        }
        // A failed bind only stops the loading inside the dialog, so the dialog stays open for
        // another attempt.
        viewModel.bindPhoneErrorUpdate.observe(this) {
            if (it) {
                verificationDialogProgressDismis()
            }
        }
        viewModel.bindEmailErrorUpdate.observe(this) {
            if (it) {
                verificationDialogProgressDismis()
            }
        }
        viewModel.bindGoogleErrorUpdate.observe(this) {
            if (it) {
                verificationDialogProgressDismis()
            }
        }
        //        UI
        viewModel.progressUpdate.observe(this) {
            // The end of loading also dismisses the dialog, but only when it is added and its
            // window is showing.
            if (it) {
                progressShow()
            } else {
                progressDismis()
//                二级对话框关闭loading
                dialog?.apply {
                    if (isAdded) {
                        if (dialog?.isShowing == true) {
                            mDismiss()
                        }
                    }
                }
            }
        }
        // Same handling for the account refresh, so the dialog closes once the refreshed info has
        // loaded.
        viewModelAccountInfo.progressUpdate.observe(this) {
            if (it) {
                progressShow()
            } else {
                progressDismis()
//                二级对话框关闭loading
                dialog?.apply {
                    if (isAdded) {
                        if (dialog?.isShowing == true) {
                            mDismiss()
                        }
                    }
                }
            }
        }
        // Any flag other than MAILBOX or PHONE is treated as Google, which hides the send-code
        // row.
        viewModel.pageFlagUpadata.observe(this) {
            if (it) {
                page_title_text.text =
                    when (viewModel.flag) {
                        MAILBOX -> {
                            getString(R.string.labelMailAuthenticator1)
                        }
                        PHONE -> {
                            getString(R.string.labelSmsAuthenticator)
                        }
                        else -> {
                            pvp_send_layout.visibility = View.GONE
                            getString(R.string.label_google_verification_code)
                        }
                    }
//                GONGGAO
                pvp_tips.text = viewModel.tips
            }
        }
    }

    /**
     * 二级对话框关闭loading
     */
    private fun verificationDialogProgressDismis() {
        // Stops the dialog's own loading instead of closing the dialog itself.
        dialog?.apply {
            if (isAdded) {
                if (dialog?.isShowing == true) {
                    this.progressDismis()
                }
            }
        }
    }

    /**
     * 修改成功，更新数据并且返回结果值
     */
    private fun successFinish() {
        // The result carries the page flag under PAGE_FLAG and the refreshed info; if the info is
        // null, nothing is set and the page stays open.
        viewModel.accountInfo?.let {
            val intent = Intent()
            intent.putExtra(PAGE_FLAG, viewModel.flag)
            intent.putExtra(ACCOUNTINFO, it)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    // The dialog shown most recently; the progress observers check it before dismissing.
    private var dialog: PersonalSecurityVerificationDialog? = null

    private fun showVerificationDialog() {
        //        判断谷歌／短信 以及邮箱是否被被打开
        var phoneIsShow = false
        var emailIsShow = false
        var googleIsShow = false
        // In reset mode a factor counts as available when its state is above its close value; in
        // bind mode only a state equal to its open value counts. A MAILBOX reset falls to else and
        // is given RESETPHONE.
        if (titleFlag == PersonalVerificationSettingActivity.TITLE_FLAG_RESET) {
            viewModel.accountInfo?.apply {
                phoneIsShow = (phoneState > phoneClose)
                emailIsShow = emailState > emailClose
                googleIsShow = googleState > googleClose
            }

            verificationMobileFlag =
                when (viewModel.flag) {
                    PHONE -> {
                        HttpAPI.BusinessTypeEnum.RESETPHONE.flag
                    }
                    GOOGLE -> {
                        HttpAPI.BusinessTypeEnum.RESETGOOGLE.flag
                    }
                    else -> {
                        HttpAPI.BusinessTypeEnum.RESETPHONE.flag
                    }
                }
            verificationMailFlag = verificationMobileFlag
        } else {
            viewModel.accountInfo?.apply {
                phoneIsShow = (phoneState == phoneOpen)
                emailIsShow = emailState == emailOpen
                googleIsShow = googleState == googleOpen
            }
            when (viewModel.flag) {
                PHONE -> {
                    verificationMobileFlag = HttpAPI.BusinessTypeEnum.BINDPHONE.flag
                    verificationMailFlag = verificationMobileFlag
                }
                MAILBOX -> {
                    verificationMailFlag = HttpAPI.BusinessTypeEnum.BINDEMAIL.flag
                    verificationMobileFlag = verificationMailFlag
                }
                else -> {
                    verificationMailFlag = HttpAPI.BusinessTypeEnum.BINDGOOGLE.flag
                    verificationMobileFlag = verificationMailFlag
                }
            }
        }

        viewModel.accountInfo?.apply {
            // RESETPHONE is sent as REPLACEBINDPHONE. For example, a phone reset goes from
            // RESETPHONE to REPLACEBINDPHONE, while a Google reset keeps RESETGOOGLE.
            val verifyType = if (verificationMobileFlag == HttpAPI.BusinessTypeEnum.RESETPHONE.flag) {
                HttpAPI.BusinessTypeEnum.REPLACEBINDPHONE.flag
            } else {
                verificationMobileFlag
            }

            val bean = PersonalSecurityVerificationDialog.Bean(
                personalSecurityVerificationViewModel,
                false,
                phoneIsShow,
                emailIsShow,
                googleIsShow,
                phone ?: "",
                email ?: "",
                mobileArea ?: "",
                verifyType,
                verifyType
            )
            // Nothing is shown when accountInfo is null, because the whole block runs inside
            // accountInfo?.apply.
            dialog = PersonalSecurityVerificationDialog.newInstance(bean)
            if (titleFlag == PersonalVerificationSettingActivity.TITLE_FLAG_RESET) {
                when (viewModel.flag) {
                    PHONE -> {
                        dialog?.isResetPhone = true
                    }
                    GOOGLE -> {
                        dialog?.isResetGoogle = true
                    }
                }
            }
            dialog?.show(supportFragmentManager)
            // The first callback is left empty. The second receives the codes the dialog
            // collected, and bindMobileNum is "0" when binding and "1" otherwise.
            dialog?.setCall({ },
                { loginAccount, authCode, mailboxAuthCode, googleAuthCode ->
                    val bindMobileNum =
                        if (titleFlag == PersonalVerificationSettingActivity.TITLE_FLAG_BIND) {
                            "0"
                        } else {
                            "1"
                        }
                    when (viewModel.flag) {
                        PHONE -> {
                            viewModel.bindPhone(
                                mailboxAuthCode,
                                account,
                                countryNum,
                                authCode,
                                bindMobileNum,
                                googleAuthCode,
                                verifyType
                            )
                        }
                        MAILBOX -> {
                            // Email binding sends viewModel.verificationCode together with the
                            // dialog's codes, not the digits typed on this page.
                            viewModel.bindEmail(
                                account,
                                viewModel.verificationCode,
                                authCode,
                                googleAuthCode,
                                verifyType
                            )
                        }
                        else -> {
                            // Google binding always passes "1" in the second position, whatever
                            // the title flag.
                            viewModel.bindGoogleCode(
                                mailboxAuthCode,
                                "1",
                                authCode,
                                bindMobileNum,
                                googleAuthCode,
                                verifyType
                            )
                        }
                    }
                })
        }
    }

    private fun contentEtChange(contentEt: String) {
        // Redraws the code boxes. Every box is first reset to empty with a grey line, then the
        // n-th character goes into the n-th box with a blue line.
        val dataTvCount = pvp_content_tv_layout.childCount
        pvp_content_tv_layout.forEach {
            (it as TextView).apply {
                setBackgroundResource(
                    if (GlobalValue.isNight()!!) {
                        R.drawable.textview_bottom_line_grey_night
                    } else {
                        R.drawable.textview_bottom_line_grey
                    }
                )
                text = ""
                textColor(R.color.colorBlue)
            }
        }
        // The number of boxes filled so far, which afterwards also gives the cursor position.
        var index = 0
        contentEt.toCharArray().forEach {
            val dataTv = pvp_content_tv_layout.getChildAt(index++) as TextView
            dataTv.apply {
                setBackgroundResource(R.drawable.textview_bottom_line_blue)
                text = it.toString()
                textColor(
                    if (GlobalValue.isNight()!!) R.color.text_000000_night else R.color.text_000000
                )
            }
        }

        // With "123" and six boxes, boxes 0 to 2 show digits and box 3 shows "|". When every box
        // is full, no cursor is drawn.
        if (index != dataTvCount) {
            (pvp_content_tv_layout.getChildAt(index) as TextView).apply {
                text = "|"
            }
        }
    }

    /**
     * 控制确认按钮是否能点击
     */
    private fun setIsSelection(contentEt: String) {
        // Confirm is enabled only at exactly six characters, and isSelected is always set to the
        // opposite of isEnabled.
        if (contentEt.length == 6) {
            pvp_confirm_btn.isSelected = false
            pvp_confirm_btn.isEnabled = true
        } else {
            pvp_confirm_btn.isSelected = true
            pvp_confirm_btn.isEnabled = false
        }
        verificationNum = contentEt
    }

    override fun setLayout(): Int = R.layout.verification_phone_or_mailbox_layout

    companion object {
        /**
         * Extra key that holds the page flag, both on the incoming intent and on the result
         * intent.
         */
        val PAGE_FLAG = "PHONE_OR_MAILBOXNUM"
        val ACCOUNT = "ACCOUNT"
        /**
         * Page flag values, compared with viewModel.flag throughout.
         */
        val MAILBOX = 1
        val PHONE = 2
        val GOOGLE = 3

        //        国家区号
        val COUNTRY_NUM = "COUNTRY_NUM"

        /**
         * Key for the result extra only; the incoming info is read under
         * PersonalVerificationSettingActivity.ACCOUNTINFO.
         */
        val ACCOUNTINFO = "ACCOUNTINFO"
    }


}
