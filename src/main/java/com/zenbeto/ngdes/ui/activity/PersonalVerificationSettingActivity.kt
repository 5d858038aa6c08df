/*
 * Shows one verification method (phone, mailbox or Google) for an account and lets the user turn
 * it on or off, or jump to a screen that rebinds it. Intent extras go into viewModel.setState, and
 * the pageFlagUpadata observer then fills the title, the labels and the switch. A tap on the
 * switch leads through checkCloseAvailable, a TipsDialog and showVerificationDialog, whose
 * callback calls viewModel.resetSecurity. The switch moves only when resetSecurityUpdate or
 * resetSecurityErrorUpdate fires, using the shared field checked. After a successful reset,
 * account info is fetched again and copied into viewModel.accountInfo, so later checks read the
 * new states.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.view.View

import androidx.appcompat.widget.SwitchCompat

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.dialogs.PersonalSecurityVerificationDialog
import com.zenbeto.ngdes.dialogs.TipsDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.PersonalSecurityVerificationViewModel
import com.zenbeto.ngdes.model.PersonalVerificationPhoneSettingViewModel
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.onClick

import java.io.Serializable

import kotlinx.android.synthetic.main.verification_phone_setting_layout.*

import timber.log.Timber

class PersonalVerificationSettingActivity : SkinBaseActivity() {
    /**
     * Holds flag, accountInfo and accountEncryption for the page, and runs resetSecurity; most of
     * the screen's state lives here.
     */
    private val viewModel by lazy {
        getViewModel(
            this,
            PersonalVerificationPhoneSettingViewModel::class.java
        )
    }

    /**
     * Only handed to the verification dialog through its Bean; this screen observes nothing on it.
     */
    private val personalSecurityVerificationViewModel by lazy {
        getViewModel(
            this,
            PersonalSecurityVerificationViewModel::class.java
        )
    }
    /**
     * Used to fetch fresh account info after a successful reset, and its progress signal drives
     * the same loading UI as viewModel.
     */
    private val viewModelAccountInfo by lazy { getViewModel(this, AccountInfoViewModel::class.java) }

    /**
     * Keys for intent extras, plus flag values; PHONE, MAILBOX and GOOGLE are compared with
     * viewModel.flag, and TITLE_FLAG_RESET is what this screen sends on to the binding screens.
     */
    companion object {
        val PAGE_FLAG = "PHONE_OR_MAILBOX_NUM"
        val TITLE_FLAG = "TITLE_FLAG"
        val ACCOUNT = "ACCOUNT"
        val PHONE = "PHONE"
        val MAILBOX = "MAILBOX"
        val GOOGLE = "GOOGLE"
        val ACCOUNTINFO = "ACCOUNTINFO"
        val TITLE_FLAG_BIND = 1
        val TITLE_FLAG_RESET = 2
    }

    /**
     * Observers are registered before setState runs in initIntenData, and click listeners come
     * last.
     */
    override fun init() {
        viewModelUpdataListener()
        initIntenData()
        widgetListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("")
    }

    /**
     * Both a PAGE_FLAG string and an ACCOUNTINFO extra must be present; if either is missing,
     * setState is never called and the page keeps its layout defaults.
     */
    private fun initIntenData() {
        intent?.apply {
            getStringExtra(PAGE_FLAG)?.let {
                val accountInfo = getSerializableExtra(ACCOUNTINFO)
                accountInfo?.apply {
                    viewModel.setState(it,this as AccountInfoBean)
                }
            }
        }
    }

    private fun widgetListener() {
        // While a progress indicator is showing, back only dismisses it; a second tap finishes the
        // screen.
        back.onTap {
            if (progressIsShowin()) {
                progressDismis()
            } else {
                finish()
            }

        }
        vps_phone_layout.onTap {
            modifyPhoneNum()
        }

        // The value read here is the state the user asks for; the switch is put back at once, so
        // it changes only after the server answers. Example: the switch reads true, it is reset to
        // false, and showResetTips(true) asks to enable.
        vps_msg_verification_switch.onClick {
            val checked = vps_msg_verification_switch.isChecked
            vps_msg_verification_switch.isChecked  = !checked
            showResetTips(checked)
        }
    }

    private fun viewModelUpdataListener() {
        viewModel.apply {
            pageFlagUpadata.observe(this@PersonalVerificationSettingActivity) {
                if (it) {
                    // Each branch sets up the switch and labels, and its last expression becomes
                    // the title; else covers GOOGLE and any other flag.
                    page_title_text.text = when (flag) {
                        PHONE -> {
                            // If accountInfo is null, both sides are null and compare equal, so
                            // the switch shows as on.
                            vps_msg_verification_switch.isChecked =  accountInfo?.phoneState == accountInfo?.phoneOpen
                            vps_go_reset_icon.visibility = View.VISIBLE
                            vps_phone_name.text = getString(R.string.label_phone_num)
                            vps_msg_verification_name.text = getString(R.string.label_msg_verification)
                            getString(R.string.labelSmsAuthenticator)
                        }
                        MAILBOX -> {
                            vps_msg_verification_switch.isChecked =  accountInfo?.emailState == accountInfo?.openEmail
                            vps_go_reset_icon.visibility = View.GONE
                            vps_phone_name.text = getString(R.string.label_mailbox)
                            vps_msg_verification_name.text = getString(R.string.labelMailAuthenticator1)
                            getString(R.string.labelMailAuthenticator1)
                        }
                        else -> {
                            vps_msg_verification_switch.isChecked =  accountInfo?.googleState == accountInfo?.openGoogle
                            vps_go_reset_icon.visibility = View.VISIBLE
                            vps_phone_name.text = getString(R.string.label_identity_verification)
                            vps_msg_verification_name.text = getString(R.string.label_google_verification_code)
                            getString(R.string.title_identity_verification)
                        }
                    }
                    vps_phone_num.text = accountEncryption
                }
            }

            // When progress ends, any verification dialog still shown is dismissed and the field
            // cleared, so the next showVerificationDialog builds a new one.
            progressUpdate.observe(this@PersonalVerificationSettingActivity) {
                if (it) progressShow() else {
                    progressDismis()
                    dialog?.apply { if (isAdded && dialog?.isShowing == true) mDismiss() }
                    dialog = null
                }
            }

            viewModelAccountInfo.progressUpdate.observe(this@PersonalVerificationSettingActivity){
                if(it) progressShow() else {
                    progressDismis()
                    dialog?.apply { if (isAdded && dialog?.isShowing == true) mDismiss() }
                    dialog = null
                }
            }

            // Copying the refreshed info means checkCloseAvailable and showVerificationDialog see
            // the states as they are after the reset.
            viewModelAccountInfo.accountInfoSuccessUpdate.observe(this@PersonalVerificationSettingActivity){
                if (it) viewModel.accountInfo = viewModelAccountInfo.accountInfo
            }

            // On success the switch takes the requested state, then the account info is refreshed.
            resetSecurityUpdate.observe(this@PersonalVerificationSettingActivity){
                if (it){
                    vps_msg_verification_switch.isChecked = checked
                    viewModelAccountInfo.fetchAccountInfo()
                }
            }

            // On error the switch shows the opposite of the request; the dialog field is kept, and
            // progress is dismissed only while that dialog is added and showing.
            resetSecurityErrorUpdate.observe(this@PersonalVerificationSettingActivity){
                if (it) {
                    vps_msg_verification_switch.isChecked = !checked
                    dialog?.apply { if (isAdded && dialog?.isShowing == true) progressDismis() }
                }
            }
        }
    }

     /**
      * PHONE and GOOGLE open their binding screen in reset mode and close this one, but only when
      * accountInfo is loaded; otherwise the tap does nothing. MAILBOX only shows a toast.
      */
     private fun modifyPhoneNum() {
        when (viewModel.flag) {
            PHONE -> {
                viewModel.let {
                    if(it.accountInfo !=  null){
                        Intent(this, BindingPhoneOrMailboxActivity::class.java).run {
                            putExtra(BindingPhoneOrMailboxActivity.PAGE_FLAG, BindingPhoneOrMailboxActivity.PHONE)
                            putExtra(TITLE_FLAG, TITLE_FLAG_RESET)
                            putExtra(ACCOUNTINFO, it.accountInfo as Serializable)
                            startActivity(this)
                            finish()
                        }
                    }
                }
            }
            MAILBOX -> ToastUtil.showMessage(R.string.tips_email_bind_no_setting)
            GOOGLE -> {
                viewModel.let {
                    if(it.accountInfo !=  null){
                        Intent(this, BindingGoogleActivity::class.java).run {
                            putExtra(ACCOUNTINFO, it.accountInfo as Serializable)
                            putExtra(TITLE_FLAG, TITLE_FLAG_RESET)
                            startActivity(this)
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * The last requested switch state, read by the reset success and error observers to set the
     * switch.
     */
    var checked:Boolean = false

    /**
     * checked is stored before any check or dialog, so it holds the request even if the tips
     * dialog is cancelled.
     */
    private fun showResetTips(checked: Boolean) {
        this.checked = checked
        checkCloseAvailable(checked) {
            TipsDialog.instance("", getString(R.string.tips_reset_security), getString(R.string.cancel))
                ?.apply {
                    setOnClickListener(object : TipsDialog.OnClickListener {
                        override fun confirmClickListener() {
                            showVerificationDialog(checked)
                        }

                        override fun cancelClickListener() {}
                    })
                    show(supportFragmentManager)
                }
        }
    }

    /**
     * Turning on always goes ahead. Turning off needs another method still open: PHONE needs email
     * open, MAILBOX needs phone open, and GOOGLE is always allowed. If accountInfo is null,
     * nothing happens, not even the toast.
     */
    private fun checkCloseAvailable(
        checked: Boolean,
        foo: () -> Unit
    ) {
        if (checked) {
            foo()
        } else {
            viewModel.accountInfo?.apply {
               // Closing is only allowed while the other verification is still open
               val canTurnOff = when(viewModel.flag){
                    PHONE -> emailState  == emailOpen
                    MAILBOX -> phoneState == phoneOpen
                    GOOGLE -> true
                    else -> false
                }
                if(canTurnOff) foo() else ToastUtil.showMessage(R.string.tips_verification_open)
            }
        }
    }

    /**
     * Business type flags for the verification dialog and the reset call, filled by
     * showVerificationDialog.
     */
    var verificationMailFlag = ""
    var verificationMobileFlag = ""
    var verificationGoogleFlag = ""

    /**
     * The verification dialog now showing; the progress observers dismiss it and set it back to
     * null.
     */
    var dialog:PersonalSecurityVerificationDialog? = null

    /**
     * When enabling, only the method being turned on shows a code field. The Google branch leaves
     * both flag fields at the values an earlier call set.
     */
    internal fun showVerificationDialog(checked: Boolean) {
        var phoneIsShow = false
        var emailIsShow = false
        var googleIsShow = false

        if (checked) {
            when (viewModel.flag) {
                PHONE -> {
                    phoneIsShow = true
                    verificationMailFlag = HttpAPI.BusinessTypeEnum.OPENSAFESETTING.flag
                    verificationMobileFlag = HttpAPI.BusinessTypeEnum.OPENSAFESETTING.flag
                }
                MAILBOX -> {
                    emailIsShow = true
                    verificationMailFlag = HttpAPI.BusinessTypeEnum.OPENEMAIL.flag
                    verificationMobileFlag = HttpAPI.BusinessTypeEnum.OPENEMAIL.flag
                }
                else -> {
                    googleIsShow = true
                }
            }

        } else {
            // When disabling, every method that is currently open shows a code field. Example:
            // phone and Google open, email closed, means phone and Google fields.
            viewModel.accountInfo?.apply {
                phoneIsShow = phoneState == phoneOpen
                emailIsShow = emailState == emailOpen
                googleIsShow = googleState == googleOpen
            }

            // A flag outside the three cases leaves both flag fields unchanged.
            when(viewModel.flag){
                PHONE -> {
                    verificationMobileFlag = HttpAPI.BusinessTypeEnum.CLOSESAFESETTING.flag
                    verificationMailFlag = HttpAPI.BusinessTypeEnum.CLOSESAFESETTING.flag
                }
                MAILBOX -> {
                    verificationMailFlag = HttpAPI.BusinessTypeEnum.CLOSEEMAIL.flag
                    verificationMobileFlag = HttpAPI.BusinessTypeEnum.CLOSEEMAIL.flag
                }
                GOOGLE -> {
                    verificationMailFlag = HttpAPI.BusinessTypeEnum.CLOSEGOOGLE.flag
                    verificationMobileFlag = HttpAPI.BusinessTypeEnum.CLOSEGOOGLE.flag
                }
            }
        }
        // The dialog is built only when accountInfo is loaded; missing phone, email or area are
        // passed as empty strings.
        viewModel.accountInfo?.apply {
           dialog =  PersonalSecurityVerificationDialog.newInstance(
                PersonalSecurityVerificationDialog.Bean(
                    personalSecurityVerificationViewModel,
                    false,
                    phoneIsShow,
                    emailIsShow,
                    googleIsShow,
                    phone ?: "",
                    email ?: "",
                    mobileArea ?: "",
                    verificationMobileFlag,
                    verificationMailFlag
                )
           )
                .also { dialog ->
                    dialog.show(supportFragmentManager)
                    // The login value is ignored. The reset gets the requested state, the three
                    // codes, and the mobile flag for PHONE or the mail flag for any other method.
                    dialog.setCall(cancel = {}){
                        login: String, smsCode: String, emailCode: String, googleCode: String ->
                        viewModel.resetSecurity(checked, smsCode, emailCode, googleCode,
                            if (viewModel.flag == PHONE) verificationMobileFlag else verificationMailFlag)
                    }
                }
        }
    }
    /**
     * Layout whose view ids are reached through the synthetic import.
     */
    override fun setLayout(): Int = R.layout.verification_phone_setting_layout
}
