/*
 * Shows the account's security settings and routes each row to the screen that changes it. The
 * rows are the security level bar, the capital password, the phone, mailbox and Google bindings,
 * and the face and gesture unlock switches. On every resume AccountInfoViewModel fetches the
 * account. On success the fetched bean, and on error GlobalValue.loginBean, is handed to
 * SecuritySettingViewModel.setBind. Each row redraws itself when its observed flag in that view
 * model turns true. Taps read viewModel.accountInfo, so they do nothing until a bean has arrived.
 * Child screens report back through onActivityResult under FLAG or GO_TO_LOGIN.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.SecuritySettingViewModel
import com.zenbeto.ngdes.utils.fingerprint.FingerprintCallback
import com.zenbeto.ngdes.utils.fingerprint.FingerprintVerifyManager
import com.zenbeto.ngdes.utils.fingerprint.PhoneInfoCheck
import kotlinx.android.synthetic.main.security_setting_layout.*
import timber.log.Timber

class SecuritySettingActivity : SkinBaseActivity() {

    /**
     * Lazy, so the view model is only requested on first use, once the activity exists; both view
     * models are held for the activity's lifetime.
     */
    private val viewModel: SecuritySettingViewModel by lazy { getViewModel(this, SecuritySettingViewModel::class.java) }
    private val viewModelAccountInfo: AccountInfoViewModel by lazy { getViewModel(this, AccountInfoViewModel::class.java) }

    companion object {
        /**
         * Request code for the binding screens; their OK result carries a page flag and an updated
         * AccountInfoBean that onActivityResult uses to reopen the matching row.
         */
        var FLAG = 13
        private set
        /**
         * Request code for the password change screen; an OK result under this code closes this
         * screen with OK as well.
         */
        var GO_TO_LOGIN = 14
        private set
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled child screen leaves the stored bean
     * and the UI unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                SecuritySettingActivity.FLAG -> {
                    if (null != data) {
                        // The -1 default marks a result without a page flag; in that case the bean
                        // is not stored and no screen is reopened.
                        val pageFlag = data.getIntExtra(PersonalVerificationPhoneOrMailboxActivity.PAGE_FLAG, -1)
                        val accountinfo = data.getSerializableExtra(PersonalVerificationPhoneOrMailboxActivity.ACCOUNTINFO) as AccountInfoBean
                        if (-1 != pageFlag) {
                            // The bean is stored before routing because each goOn method branches
                            // on viewModel.accountInfo, so it sees the state returned by the child
                            // screen rather than the older one.
                            viewModel.setBind(accountinfo)
                            when( pageFlag){
                                PersonalVerificationPhoneOrMailboxActivity.PHONE -> goOnSettingBindingPhoneActivity()
                                PersonalVerificationPhoneOrMailboxActivity.MAILBOX -> goOnSettingBindingMailboxActivity()
                                PersonalVerificationPhoneOrMailboxActivity.GOOGLE -> goOnSettingBindingGoogleActivity()
                            }
                        }
                    }
                }
                SecuritySettingActivity.GO_TO_LOGIN -> {
                    // Passes OK up to whoever started this screen, so a finished password change
                    // propagates one level further.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
            }
        }
    }


    /**
     * Click listeners are wired first, then the LiveData observers.
     */
    override fun init() {
        widgetListener()
        viewModelUpdataListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so a state changed in a child screen shows up
        // without a manual refresh.
        viewModelAccountInfo.fetchAccountInfo()
    }

    private fun widgetListener() {
        fiatSwipeRefreshLayout.onRefresh {
            // The pull-to-refresh spinner is cleared at once; loading is shown by the progress
            // dialog that the progressUpdate observers drive.
            fiatSwipeRefreshLayout.isRefreshing = false
            viewModelAccountInfo.fetchAccountInfo()
        }
        //返回
        setting_back.onTap {
            // Back first closes a visible progress dialog and only finishes the screen when none
            // is showing.
            if (progressIsShowin()) {
                progressDismis()
            } else {
                finish()
            }
        }
        //修改登录密码
        setting_modify_login_password.onTap {
            val accountinfo = viewModel.accountInfo
            if (accountinfo != null) {
                val intent = Intent(this, ModifyPasswordActivity::class.java)
                intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, accountinfo)
                // Started for a result under GO_TO_LOGIN so that an OK result also finishes this
                // screen.
                startActivityForResult(intent, GO_TO_LOGIN)
            }
        }
        //资金密码
        setting_capital_password_layout.onTap {
            val accountinfo = viewModel.accountInfo
            if (accountinfo != null) {
                // hasBindAssetPassword picks the flow: an existing password goes to the reset
                // screen, and a missing one goes to first-time setup, which receives the bean.
                if(accountinfo.hasBindAssetPassword){
                    //重置资金密码
                    goToActivity(SettingCapitalPasswordResetActivity::class.java)
                }else {
                    val intent = Intent(this, SettingCapitalPasswordActivity::class.java)
                    intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, viewModel.accountInfo)
                    startActivity(intent)
                }
            }
        }
        //绑定手机
        setting_binding_phone_layout.onTap {
            goOnSettingBindingPhoneActivity()
        }
        //绑定邮箱
        setting_binding_mailbox_layout.onTap {
            goOnSettingBindingMailboxActivity()
        }
        //绑定谷歌
        setting_binding_google_layout.onTap {
            // Each binding row calls the same routing method that onActivityResult uses, so a tap
            // and a returned result take the same path.
            goOnSettingBindingGoogleActivity()
        }
        //人脸识别解锁
        setting_switch_face.setOnCheckedChangeListener { button, b ->
            if (b) fingerprint()
        }

        //手势解锁
        setting_switch_gesture.setOnCheckedChangeListener { compoundButton, b ->
            if (b) goToActivity(GesturePasswordActivity::class.java)
        }
    }


    private fun test() {
        PhoneInfoCheck().startFingerprint(this)
    }

    /**
     * Opens the verification settings with a String page flag and the bean. It uses plain
     * startActivity, so no result comes back here.
     */
    private fun goToPersonalVerificationSettingActivity(flag: String) {
        val accountinfo = viewModel.accountInfo
        if (accountinfo != null) {
            val intent = Intent(this, PersonalVerificationSettingActivity::class.java)
            intent.putExtra(PersonalVerificationSettingActivity.PAGE_FLAG, flag)
            intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, accountinfo)
            startActivity(intent)
        }
    }

    /**
     * Uses an Int page flag and the bind title. It starts the screen under FLAG so that its OK
     * result reaches onActivityResult and re-runs the routing.
     */
    private fun goToBindingPhoneOrMailbox(flag: Int) {
        if (null != viewModel.accountInfo) {
            val intent = Intent(this, BindingPhoneOrMailboxActivity::class.java)
            intent.putExtra(BindingPhoneOrMailboxActivity.PAGE_FLAG, flag)
            intent.putExtra(PersonalVerificationSettingActivity.TITLE_FLAG, PersonalVerificationSettingActivity.TITLE_FLAG_BIND)
            intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, viewModel.accountInfo)
            startActivityForResult(intent,FLAG)
        }
    }

    /**
     * A phone in the close state goes to the binding screen, and the open or bound state goes to
     * verification settings. A state that matches none of the three does nothing.
     */
    private fun goOnSettingBindingPhoneActivity() {
        //绑定手机
        val accountinfo = viewModel.accountInfo
        if (accountinfo != null) {
            if (accountinfo.phoneState == accountinfo.phoneClose) {
                goToBindingPhoneOrMailbox(BindingPhoneOrMailboxActivity.PHONE)
            } else if (accountinfo.phoneState == accountinfo.phoneOpen) {
                goToPersonalVerificationSettingActivity(PersonalVerificationSettingActivity.PHONE)
            } else if (accountinfo.phoneState == accountinfo.phoneBound) {
                goToPersonalVerificationSettingActivity(PersonalVerificationSettingActivity.PHONE)
            }
        }
    }

    /**
     * Same routing as the phone, using the mailbox states and the MAILBOX flags.
     */
    private fun goOnSettingBindingMailboxActivity() {
        //绑定邮箱
        val accountinfo = viewModel.accountInfo
        if (accountinfo != null) {
            if (accountinfo.emailState == accountinfo.emailClose) {
                goToBindingPhoneOrMailbox(BindingPhoneOrMailboxActivity.MAILBOX)
            } else if (accountinfo.emailState == accountinfo.emailOpen) {
                goToPersonalVerificationSettingActivity(PersonalVerificationSettingActivity.MAILBOX)
            } else if (accountinfo.emailState == accountinfo.emailBound) {
                goToPersonalVerificationSettingActivity(PersonalVerificationSettingActivity.MAILBOX)
            }
        }
    }

    /**
     * Same routing, except that the close state opens BindingGoogleActivity directly, still under
     * FLAG.
     */
    private fun goOnSettingBindingGoogleActivity() {
        //绑定谷歌
        val accountinfo = viewModel.accountInfo
        if (accountinfo != null) {
            if (accountinfo.googleState == accountinfo.googleClose) {
                val intent = Intent(this, BindingGoogleActivity::class.java)
                intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, viewModel.accountInfo)
                intent.putExtra(PersonalVerificationSettingActivity.TITLE_FLAG, PersonalVerificationSettingActivity.TITLE_FLAG_BIND)
                startActivityForResult(intent,FLAG)
            } else if (accountinfo.googleState == accountinfo.googleOpen) {
                goToPersonalVerificationSettingActivity(PersonalVerificationSettingActivity.GOOGLE)
            } else if (accountinfo.googleState == accountinfo.googleBound) {
                goToPersonalVerificationSettingActivity(PersonalVerificationSettingActivity.GOOGLE)
            }
        }
    }

    override fun setLayout(): Int = R.layout.security_setting_layout

    /**
     * The Boolean flags are compared with true == it, so null or false values cause no redraw.
     */
    private fun viewModelUpdataListener() {
        viewModel.securityLevelUpadata.observe(this, Observer {
            if (true == it) {
                setSecurityLevel()
            }
        })
        // Unlike the other flags, this one triggers on any non-null value, false included.
        viewModel.unlockingModeUpadata.observe(this, Observer {
            if (null != it) {
                setUnlockingMode()
            }
        })
        viewModel.capitalPasswordUpadata.observe(this, Observer {
            if (true == it) {
                setCapitalPassword()
            }
        })
        viewModel.securityPhoneUpadata.observe(this, Observer {
            if (true == it) {
                setSecurityPhone()
            }
        })
        viewModel.securityMailboxUpadata.observe(this, Observer {
            if (true == it) {
                setSecurityMailboxPhone()
            }
        })
        viewModel.securityGoogleUpadata.observe(this, Observer {
            if (true == it) {
                setSecurityGoogle()
            }
        })
        viewModelAccountInfo.accountInfoSuccessUpdate.observe(this, Observer {
            if (true == it) {
                // The success path forwards the fetched bean to the settings view model. If the
                // fetch produced no bean, nothing is redrawn.
                viewModelAccountInfo.accountInfo?.let { accountinfo -> viewModel.setBind(accountinfo) }
            }
        })

        viewModelAccountInfo.accountInfoErrorUpdate.observe(this, Observer {
            if (true == it) {
                // The error path overwrites the stored bean with GlobalValue.loginBean; when that
                // is null the screen keeps its previous look.
                viewModel.accountInfo = GlobalValue.loginBean
                viewModel.accountInfo?.let { accountinfo -> viewModel.setBind(accountinfo) }
            }
        })
        // Both view models drive the same progress dialog, and the last emission wins. A false
        // from one hides the dialog even while the other still emits true.
        viewModelAccountInfo.progressUpdate.observe(this, Observer {
            if (it == true) {
                progressShow()
            } else {
                progressDismis()
            }
        })
        viewModel.progressUpdate.observe(this, Observer {
            if (it == true) {
                progressShow()
            } else {
                progressDismis()
            }
        })
        // Reacts only when accountInfoUpdate is true and then calls initPageInfo.
        viewModel.accountInfoUpdate.observe(this, Observer {
            if (true == it) {
                initPageInfo()
            }
        })
    }

    private fun initPageInfo() {
        if (null != viewModel.accountInfo) {

        }
    }

    /**
     * googleState is compared with the bean's own state constants. Close shows the not-binding
     * text in red with the warning icon. Open shows the already-open text and bound shows the
     * not-open text, both in grey with the icon hidden. An unmatched state or a missing bean
     * leaves the text empty.
     */
    private fun setSecurityGoogle() {
        val str= viewModel.accountInfo?.let {
            when (it.googleState) {
                it.googleClose -> {
                    //未绑定
                    setting_binding_google_warning_icon.visibility = View.VISIBLE
                    setting_binding_google_tips.setTextColor(ContextCompat.getColor(this, R.color.color_D75E5E))
                    getString(R.string.label_not_binding)
                }
                it.googleOpen -> {
                    //已绑定
                    setting_binding_google_warning_icon.visibility = View.GONE
                    // The grey shade depends on GlobalValue.isNight, which must be non-null here
                    // or the !! throws.
                    setting_binding_google_tips.setTextColor(ContextCompat.getColor(this,  if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399))
                    getString(R.string.label_already_open)
                }
                it.googleBound -> {
                    //未开启
                    setting_binding_google_warning_icon.visibility = View.GONE
                    setting_binding_google_tips.setTextColor(ContextCompat.getColor(this,  if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399))
                    getString(R.string.label_not_open)
                }
                else -> {""}
            }
        }?:""
        setting_binding_google_tips.text = str
    }

    /**
     * Same mapping as the Google row, applied to emailState and the mailbox views.
     */
    private fun setSecurityMailboxPhone() {
        val str= viewModel.accountInfo?.let {
            when (it.emailState) {
                it.emailClose -> {
                    //未绑定
                    setting_binding_mailbox_warning_icon.visibility = View.VISIBLE
                    setting_binding_mailbox_tips.setTextColor(ContextCompat.getColor(this, R.color.color_D75E5E))
                    getString(R.string.label_not_binding)
                }
                it.emailOpen -> {
                    //已绑定
                    setting_binding_mailbox_warning_icon.visibility = View.GONE
                    setting_binding_mailbox_tips.setTextColor(ContextCompat.getColor(this,  if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399))
                    getString(R.string.label_already_open)
                }
                it.emailBound -> {
                    //未开启
                    setting_binding_mailbox_warning_icon.visibility = View.GONE
                    setting_binding_mailbox_tips.setTextColor(ContextCompat.getColor(this,  if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399))
                    getString(R.string.label_not_open)
                }
                else -> {""}
            }
        }?:""
        setting_binding_mailbox_tips.text = str
    }

    /**
     * Same mapping again for phoneState and the phone views, including the empty text when no bean
     * is loaded.
     */
    private fun setSecurityPhone() {
        val str= viewModel.accountInfo?.let {
            when (it.phoneState) {
                it.phoneClose -> {
                    //未绑定
                    setting_binding_phone_warning_icon.visibility = View.VISIBLE
                    setting_binding_phone_tips.setTextColor(ContextCompat.getColor(this, R.color.color_D75E5E))
                    getString(R.string.label_not_binding)
                }
                it.phoneOpen -> {
                    //已绑定
                    setting_binding_phone_warning_icon.visibility = View.GONE
                    setting_binding_phone_tips.setTextColor(ContextCompat.getColor(this,  if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399))
                    getString(R.string.label_already_open)
                }
                it.phoneBound -> {
                    //未开启
                    setting_binding_phone_warning_icon.visibility = View.GONE
                    setting_binding_phone_tips.setTextColor(ContextCompat.getColor(this,  if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399))
                    getString(R.string.label_not_open)
                }
                else -> {""}
            }
        }?:""
        setting_binding_phone_tips.text = str

    }

    /**
     * A bound asset password shows the reset label in grey with the icon hidden. Otherwise the
     * go-to-setting label shows in red with the warning icon. No bean yields empty text.
     */
    private fun setCapitalPassword() {
          val str= viewModel.accountInfo?.let {
              if(it.hasBindAssetPassword){
                  //已绑定
                  setting_capital_password_tips.setTextColor(ContextCompat.getColor(this,  if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399))
                  setting_capital_password_warning_icon.visibility = View.GONE
                  getString(R.string.labelReset)
              }else{
                  //未绑定
                  setting_capital_password_tips.setTextColor(ContextCompat.getColor(this, R.color.color_D75E5E))
                  setting_capital_password_warning_icon.visibility = View.VISIBLE
                  getString(R.string.label_go_to_seting)
              }
          }?:""
        setting_capital_password_tips.text = str
    }

    /**
     * Setting a switch from off to on fires its change listener. Turning the face switch on
     * therefore starts fingerprint(), and turning the gesture switch on opens
     * GesturePasswordActivity.
     */
    private fun setUnlockingMode() {
        val mode_heshi = viewModel.UNLOCKING_MODE
        if (mode_heshi == viewModel.UNLOCKING_MODE_FACE) {
            //人脸识别解锁
            setting_switch_face.isChecked = true
            setting_switch_gesture.isChecked = false
        } else if (mode_heshi == viewModel.UNLOCKING_MODE_GESTURE) {
            setting_switch_face.isChecked = false
            // If the gesture switch was already on, setting it again fires no listener, so the
            // screen is opened explicitly. Either way GesturePasswordActivity opens once.
            val gestureWasChecked = setting_switch_gesture.isChecked
            setting_switch_gesture.isChecked = true
            //手势解锁
            if (gestureWasChecked) goToActivity(GesturePasswordActivity::class.java)
        }
    }

    /**
     * Each level fills the bar's secondary progress: low 33, middle 66, high 100. Any other value
     * shows 0 with the low text, red colour and visible tips. The progress drawable is swapped per
     * level and per night mode.
     */
    private fun setSecurityLevel() {
        val progress = setting_lever_progress
        val drawable: Drawable?
        if (viewModel.SECURITY_LEVEL == viewModel.SECURITY_LEVEL_LOW) {
            //低 红色
            setting_lever_progress.secondaryProgress = 33
            setting_lever_tips.visibility = View.VISIBLE
            setting_lever_tv.setTextColor(ContextCompat.getColor(this, R.color.background_fiat_red))
            setting_lever_tv.text = getString(R.string.labelLow)
            // The low branches test !isNight with the day and night drawables in reverse order,
            // which selects the same drawable as the other branches' form.
            drawable = getDrawable( if (!GlobalValue.isNight!!) R.drawable.style_progress_level_low else R.drawable.style_progress_level_low_night)
            progress.setProgressDrawable(drawable)
        } else if (viewModel.SECURITY_LEVEL == viewModel.SECURITY_LEVEL_MIDDLE) {
            //中 黄色
            setting_lever_progress.secondaryProgress = 66
            setting_lever_tips.visibility = View.GONE
            setting_lever_tv.setTextColor(ContextCompat.getColor(this, R.color.color_ebac2f))
            setting_lever_tv.text = getString(R.string.labelMiddle)
            drawable = getDrawable( if (GlobalValue.isNight!!) R.drawable.style_progress_level_middle_night else R.drawable.style_progress_level_middle)
            progress.setProgressDrawable(drawable)
        } else if (viewModel.SECURITY_LEVEL == viewModel.SECURITY_LEVEL_HIGH) {
            //高 绿色
            setting_lever_progress.secondaryProgress = 100
            setting_lever_tips.visibility = View.GONE
            setting_lever_tv.setTextColor(ContextCompat.getColor(this, R.color.background_fiat_green))
            setting_lever_tv.text = getString(R.string.labelHigh)
            drawable = getDrawable( if (GlobalValue.isNight!!) R.drawable.style_progress_level_high_night else R.drawable.style_progress_level_high)
            progress.setProgressDrawable(drawable)
        } else {
            // An unknown level looks like the low level except that the bar is empty, not a third
            // full.
            setting_lever_progress.secondaryProgress = 0
            setting_lever_tips.visibility = View.VISIBLE
            setting_lever_tv.setTextColor(ContextCompat.getColor(this, R.color.background_fiat_red))
            setting_lever_tv.text = getString(R.string.labelLow)
            drawable = getDrawable(if (!GlobalValue.isNight!!) R.drawable.style_progress_level_low else R.drawable.style_progress_level_low_night)
            progress.setProgressDrawable(drawable)
        }
    }

    /**
     * Builds the fingerprint prompt with the password option hidden, a white fingerprint colour
     * and fingerprintCallback to receive the outcome.
     */
    private fun fingerprint() {
        FingerprintVerifyManager.Builder(this)
                .usepwdVisible(false)
                .callback(fingerprintCallback)
                .fingerprintColor(ContextCompat.getColor(this, R.color.text_ffffff))
                .build()
    }

    /**
     * Most outcomes are only logged. None of these callbacks change setting_switch_face, so it
     * stays checked after a failure or cancel.
     */
    private val fingerprintCallback: FingerprintCallback = object : FingerprintCallback {
        override fun onSucceeded() {
            //验证成功
            Timber.d(getString(R.string.biometricprompt_verify_success))
        }

        override fun onFailed() {
            //验证失败
            Timber.d(getString(R.string.biometricprompt_verify_failed))
        }

        override fun onUsepwd() {
            //用户选择使用密码
            Timber.d(getString(R.string.biometricprompt_verify_usepwd))
        }

        override fun onCancel() {
            //用户取消了指纹识别
            Timber.d("取消指纹识别")
        }

        override fun onHwUnavailable() {
            Timber.d(getString(R.string.biometricprompt_verify_error_no_hardware))
        }

        override fun onNoneEnrolled() {
            // Shown when no fingerprint is enrolled and cannot be dismissed by back. The negative
            // button, labelled to confirm adding, calls PhoneInfoCheck().startFingerprint. The
            // positive button, labelled cancel, only dismisses the dialog.
            AlertDialog.Builder(this@SecuritySettingActivity)
                    .setTitle(getString(R.string.biometricprompt_tip))
                    .setMessage(getString(R.string.tips_please_add_fingerprint))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.label_confirm_add), DialogInterface.OnClickListener { _, _ -> PhoneInfoCheck().startFingerprint(this@SecuritySettingActivity) })
                    .setPositiveButton(getString(R.string.biometricprompt_cancel), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .create()
                    .show()
        }
    }

}
