/*
 * Renders the personal-center screen, which shows the login state, the identity verification
 * status, the app version and a night-mode switch, and links to the related settings screens. init
 * wires the switch, the view model observers and the tap handlers once, and onResume refreshes the
 * login header and starts a version check each time the screen returns. Version results come back
 * from PersonalViewModel through LiveData, and checkAppVersion turns them into an update flag and
 * a display string. Logout is a two-step path: userOut shows a confirmation dialog,
 * viewModel.logout runs, and the logoutUpdate observer clears the global login and closes the
 * screen.
 */
package com.zenbeto.ngdes.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.bean.VersionInfo
import com.zenbeto.ngdes.dialogs.TipsDialog
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.PersonalViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.utils.subscribeBy
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.views.MSwitch
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import skin.support.SkinCompatManager
import com.zenbeto.ngdes.base.SkinBaseActivity

class PersonalActivity : SkinBaseActivity() {

    /**
     * Binds the verification request in getKycLevel to this activity's lifecycle through
     * AutoDispose, so the subscription is disposed with the screen.
     */
    private val scopeProvider by lazy { AndroidLifecycleScopeProvider.from(this) }
    internal val viewModel by lazy { getViewModel(this, PersonalViewModel::class.java) }

    /**
     * Stays empty until initLoginState finds a logged-in bean with a non-null clientId; both the
     * UID label and the copy action read it.
     */
    var clientId = ""

    override fun setLayout(): Int {
        return R.layout.personal_layout
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from SecuritySettingActivity, launched with GO_TO_LOGIN,
        // triggers this; signin runs first and then the logout confirmation dialog is shown.
        if (resultCode == Activity.RESULT_OK && requestCode == SecuritySettingActivity.GO_TO_LOGIN) {
            signin()
            userOut()
        }
    }

    override fun init() {

        initSwitch()
        viewModelUpdataListener()
        widgetListener()
        // Passing null takes the fallback branch, so the version label starts as "v1.6.5" until
        // the view model reports a real VersionInfo.
        checkAppVersion(null){isUpdate, versionString ->
            findViewById<TextView>(R.id.personal_app_version).text = "v${ versionString }"
        }
    }

    private fun initSwitch() {
        // The listener receives the switch's new selected state and writes it to the global night
        // flag before swapping skins. This keeps the theme, the status bar and the colour choices
        // in getKycLevel consistent.
        findViewById<MSwitch>(R.id.personal_switch).setOnClickListener { isSelced ->
            GlobalValue.isNight = isSelced
            if (GlobalValue.isNight!!) {
                SkinCompatManager.getInstance().loadSkin("night", null, 1)
            } else {
                SkinCompatManager.getInstance().restoreDefaultTheme()
            }
            // Light status bar icons are used in day mode only, the inverse of the night flag.
            setStatusBarLightMode(!GlobalValue.isNight!!)
        }
        // Sets the switch to the stored flag after the listener is attached, so the switch matches
        // the saved theme when the screen opens.
        findViewById<MSwitch>(R.id.personal_switch).setSwitchIsSeleced(GlobalValue.isNight!!)
    }

    private fun getKycLevel() {
        // Requests the verification status on the io scheduler and delivers the result on the main
        // thread; failures go to defaultErrorAction, and a null or unsuccessful response leaves
        // the label unchanged.
        HttpService.mHttpApi
                .getAuthLevelStatus(mapOf(), Header.tokenHeader)
                .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
                .doFinally {  }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribeBy(defaultErrorAction) {
                    if (it != null && it.success()) {
                        // Status "4" is shown as authorized in a night-aware grey, "3" as failed
                        // and "1" as in progress. Any other value prompts the user to go to
                        // security settings; these three cases use colorNegative.
                        when (it.data.identityAuthStatus) {
                            "4" -> {
                                findViewById<TextView>(R.id.personal_identity_state)
                                        .textColor(if (GlobalValue.isNight!!) R.color.text_c0c4cc_night else R.color.text_c0c4cc)
                                findViewById<TextView>(R.id.personal_identity_state).setText(R.string.authorized)
                            }
                            "3" -> {
                                findViewById<TextView>(R.id.personal_identity_state).textColor(R.color.colorNegative)
                                findViewById<TextView>(R.id.personal_identity_state).setText(R.string.authorize_fail)
                            }
                            "1" -> {
                                findViewById<TextView>(R.id.personal_identity_state).textColor(R.color.colorNegative)
                                findViewById<TextView>(R.id.personal_identity_state).setText(R.string.authorizing)
                            }
                            else -> {
                                findViewById<TextView>(R.id.personal_identity_state).textColor(R.color.colorNegative)
                                findViewById<TextView>(R.id.personal_identity_state).setText(R.string.labelGoSecurity)
                            }
                        }
                        // Stores the remaining face-verification count from the same response, but
                        // only on success.
                        Preferences.authenticationLiveTimes = it.data.remainingFaceCount
                    }
                }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so signing in or out on another screen is reflected when the user
        // comes back.
        initLoginState()
        // The false argument marks this as the background check; its outcome arrives through the
        // observers registered in viewModelUpdataListener.
        viewModel.checkAppVersion(false)
    }

    private fun viewModelUpdataListener() {
        viewModel.progressUpdate.observe(this, Observer {
            if (it) progressShow() else progressDismis()
        })
        viewModel.logoutUpdate.observe(this, Observer {
            if (it) {
                GlobalValue.outLogin()
                ToastUtil.showMessage(R.string.safeQuit)
                finish()
            }
        })

        // Shows the update screen or a no-update toast, and does so only when the view model
        // already holds a VersionInfo.
        viewModel.appVersionUpdate.observe(this, Observer {
            if (it)
                viewModel.version?.also { update(it) }
        })
        viewModel.checkAppVersionUpdate.observe(this, Observer {
            if (it) viewModel.version?.also {
                // Inside the callback, it still refers to the VersionInfo from also, not to a
                // lambda parameter. When an update exists, the label shows the new version and the
                // red spot appears; otherwise it shows versionString and hides the spot.
                checkAppVersion(it) { isUpdate, versionString ->
                    if (isUpdate) {
                        findViewById<TextView>(R.id.personal_app_version).text = "v${ it.version }"
                        findViewById<ImageView>(R.id.personal_app_version_spot).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.personal_app_version).text = "v${ versionString }"
                        findViewById<ImageView>(R.id.personal_app_version_spot).visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun initLoginState() {
        if (GlobalValue.isLogin) {
            // If isLogin is true but loginBean is null, nothing on the header is updated.
            GlobalValue.loginBean?.also {
                // A null clientId keeps the previous value rather than clearing it.
                it.clientId?.also {
                    clientId = it
                }
                findViewById<TextView>(R.id.personal_title).text = "Hi,"+ viewModel.getAccount()
                findViewById<TextView>(R.id.personal_welcome_or_num).text = "UID:${ clientId }"
                findViewById<ImageView>(R.id.personal_copy).visibility = View.VISIBLE
                findViewById<TextView>(R.id.personal_user_out).visibility = View.VISIBLE
                // Verification status is fetched only for a logged-in user, so it refreshes on
                // each resume while logged in.
                getKycLevel()
            }
        } else {
            findViewById<TextView>(R.id.personal_title).text = getString(R.string.labelSigninAndSignup)
            findViewById<TextView>(R.id.personal_welcome_or_num).text = getString(R.string.label_welcome)
            findViewById<ImageView>(R.id.personal_copy).visibility = View.GONE
            findViewById<TextView>(R.id.personal_user_out).visibility = View.GONE
        }
    }

    private fun widgetListener() {
        findViewById<LinearLayout>(R.id.personal_back).onTap {
            finish()
        }
        findViewById<LinearLayout>(R.id.personal_title_layout).onTap {
            // Tapping the header only opens sign-in when logged out; it does nothing when logged
            // in.
            if (!GlobalValue.isLogin) {
                signin()
            }
        }
        findViewById<LinearLayout>(R.id.personal_invitation).onTap {
            toInvitation()
        }
        findViewById<ImageView>(R.id.personal_copy).onTap {
            copy(getString(R.string.labelAddressFlag), clientId)
        }
        findViewById<LinearLayout>(R.id.personal_security_setting).onTap {
            securitySetting()
        }
        findViewById<LinearLayout>(R.id.personal_identity).onTap {
            identity()
        }
        findViewById<LinearLayout>(R.id.personal_line).onTap {
            switchLine()
        }
        findViewById<LinearLayout>(R.id.personal_preference_setting).onTap {
            preferenceSetting()
        }
        findViewById<LinearLayout>(R.id.personal_app_update).onTap {
            btnUpdate()
        }
        findViewById<TextView>(R.id.personal_user_out).onTap {
            userOut()
        }
    }

    /**
     * Puts the text on the system clipboard as plain text under the given label, then confirms
     * with a toast.
     */
    private fun copy(tagRes: String, text: String) {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.primaryClip = ClipData.newPlainText(tagRes, text)
        ToastUtil.showMessage(R.string.labelCopied)
    }

    private fun btnUpdate() {
        // With no cached version, this asks the view model to check (true marks a user-initiated
        // check); otherwise it goes straight to the update decision.
        if (viewModel.version == null) {
            viewModel.checkAppVersion(true)
        } else {
            viewModel.version?.also {
                update(it)
            }
        }
    }

    @SuppressLint("CheckResult")
    internal fun checkAppVersion(version: VersionInfo?, foo: (isUpdate: Boolean, versionString: String) -> Unit) {
        if (version != null) {
            try {
                foo(version.isUpdatable, version.version ?: "")
            } catch (e: Exception) {
                foo(false, version.version ?: "")
            }
        } else if ("1.6.5".isNotEmpty()) {
            // With no VersionInfo, the callback always gets false and the built-in string "1.6.5".
            foo(false, "1.6.5")
        }
    }

    private fun update(version: VersionInfo) {
        checkAppVersion(version) { isUpdate, _ ->
            if (isUpdate) {
                val intent = Intent(this, UpdateAppActivity::class.java)
                // UpdateAppActivity receives the whole VersionInfo under the "FLAG_VERSION" extra
                // key.
                intent.putExtra("FLAG_VERSION", version as Serializable)
                startActivity(intent)
            } else {
                ToastUtil.showMessage(R.string.tips_no_app_version_update)
            }
        }
    }

    private fun toInvitation() {
        // Passes signin as the first action and opening the commissions screen as the second;
        // identity and securitySetting follow the same pattern.
        GlobalValue.checkLogin(
                { signin() },
                {
                    val intent = Intent(this, CommissionsActivityNew::class.java)
                    startActivity(intent)
                })
    }

    private fun preferenceSetting() {
        goToActivity(PreferenceSettingActivity::class.java)
    }

    private fun switchLine() {
        goToActivity(NetworkSwitchActivity::class.java)
    }

    private fun identity() {
        GlobalValue.checkLogin(
                { signin() },
                {
                    goToActivity(IdentityAuthenticationExhibitionActivity::class.java)
                })
    }

    private fun securitySetting() {
        GlobalValue.checkLogin(
                { signin() },
                {
                    val intent = Intent(this, SecuritySettingActivity::class.java)
                    // Started for a result with GO_TO_LOGIN so that onActivityResult can react
                    // when this screen finishes with RESULT_OK.
                    startActivityForResult(intent, SecuritySettingActivity.GO_TO_LOGIN)
                }
        )
    }

    private fun userOut() {
        // The dialog has an empty title and a cancel label. Only confirm triggers logout, and the
        // logoutUpdate observer then clears the login state and finishes the activity.
        val dialog = TipsDialog.instance("", getString(R.string.tips_are_you_confirm_out_lonin), getString(R.string.cancel))
        dialog.setOnClickListener(object : TipsDialog.OnClickListener {
            override fun confirmClickListener() {
                viewModel.logout()
            }

            override fun cancelClickListener() {}
        })
        dialog.show(supportFragmentManager)
    }

}
