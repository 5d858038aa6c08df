/*
 * Screen for adding a USDT withdrawal address with a chosen chain type. The confirm button first
 * sends the typed address to the view model for a server check. A true result on
 * addressIllegalCheck starts the asset-password flow, which calls addAddress. That opens a
 * verification dialog whose token goes into the view model's addAddress request. A true
 * addAddressUpadata closes the screen. A QR scan path fills the address field from the
 * ScanActivity result after the camera permission is settled.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.ScanActivity
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.IsAuth
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.AddWithdrawMoneyAddressViewModel
import com.zenbeto.ngdes.utils.EnabledStateWatcherNew
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.bindSecurityAuthentic
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import com.zenbeto.ngdes.utils.openAccountDialog
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.utils.subscribeBy
import com.zenbeto.ngdes.utils.toast
import com.zenbeto.ngdes.utils.checkAssetPassword
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class AddWithdrawMoneyAddressActivity : SkinBaseActivity() {
    /**
     * Both view models are created lazily on first access, so init and onResume can use them
     * without an explicit setup step.
     */
    private val viewModel by lazy { getViewModel(this, AddWithdrawMoneyAddressViewModel::class.java) }
    private val accountViewModel by lazy { getViewModel(this, AccountInfoViewModel::class.java) }
    private val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this)
    }

    override fun setLayout(): Int {
        return R.layout.add_withdraw_money_address_layout
    }

    /**
     * Registers widget handlers and LiveData observers once; each observer is tied to this
     * activity's lifecycle.
     */
    override fun init() {
        widgetListener()
        dataListener()
        subscribeAddressIllegal()
        subscribeLoading()
    }

    /**
     * Account info is re-fetched every time the screen resumes, including after returning from the
     * scanner or the password dialog flows.
     */
    override fun onResume() {
        super.onResume()
        accountViewModel.fetchAccountInfo()
    }

    /**
     * 监听loading状态
     */
    private fun subscribeLoading() {
        viewModel.isLoading.observe(this, Observer {
            if (it) progressShow() else progressDismis()
        })
    }

    private fun subscribeAddressIllegal() {
        // Only a true value continues to the password check; false leaves the screen unchanged
        // here.
        viewModel.addressIllegalCheck.observe(this, Observer {
            if (it) checkCapitalPass()
        })
    }

    private fun widgetListener() {
        // The confirm button starts disabled; the text watchers below decide when it becomes
        // enabled.
        findViewById<Button>(R.id.add_address_confirm_btn).run { isSelected = true; isEnabled = false }

        // The same pair of fields is watched from both inputs, so editing either one re-evaluates
        // the button state.
        findViewById<EditText>(R.id.add_address_address_et)?.addTextChangedListener(
            EnabledStateWatcherNew(
                findViewById<Button>(R.id.add_address_confirm_btn),
                listOf(findViewById<EditText>(R.id.add_address_remarks), findViewById<EditText>(R.id.add_address_address_et))
            )
        )
        findViewById<EditText>(R.id.add_address_remarks)?.addTextChangedListener(
            EnabledStateWatcherNew(
                findViewById<Button>(R.id.add_address_confirm_btn),
                listOf(findViewById<EditText>(R.id.add_address_remarks), findViewById<EditText>(R.id.add_address_address_et))
            )
        )
        findViewById<LinearLayout>(R.id.add_address_scanning).onTap {
            requestCameraPermission()
        }
        findViewById<Button>(R.id.add_address_confirm_btn).onTap {
            checkAddress()
        }
        findViewById<LinearLayout>(R.id.add_address_back_layout).onTap { finish() }
        // If no radio button is checked, chainType keeps whatever initial value the view model
        // holds.
        findViewById<RadioGroup>(R.id.add_address_btn_layout).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.add_address_erc20_btn -> viewModel.chainType = viewModel.erc20
                R.id.add_address_omni_btn -> viewModel.chainType = viewModel.omni
                R.id.add_address_trc20_btn -> viewModel.chainType = viewModel.trc20
            }
        }
    }

    /**
     * Empty address is reported before empty remark; only when both are non-blank does the
     * server-side address check run.
     */
    private fun checkAddress() {
        val coinAddress = findViewById<EditText>(R.id.add_address_address_et).text.toString().trim()
        val remark = findViewById<EditText>(R.id.add_address_remarks).text.toString().trim()
        if (coinAddress.isEmpty()) {
            toast(R.string.labelTipsOfWithdrawAddressNone)
        } else if (remark.isEmpty()) {
            toast(R.string.labelTipsOfWithdrawRemarkNone)
        } else {
            viewModel.checkOutCoinsAddr(coinAddress, "USDT", viewModel.chainType)
        }
    }

    /**
     * Fields are read and validated again because this runs later, as a callback of the password
     * flow, and the text may have changed meanwhile.
     */
    private fun addAddress() {
        val coinAddress = findViewById<EditText>(R.id.add_address_address_et).text.toString().trim()
        val remark = findViewById<EditText>(R.id.add_address_remarks).text.toString().trim()
        if (coinAddress.isEmpty()) {
            toast(R.string.labelTipsOfWithdrawAddressNone)
        } else if (remark.isEmpty()) {
            toast(R.string.labelTipsOfWithdrawRemarkNone)
        } else {
            // The token returned by the dialog is sent as tradePass, and isAuth is always YES for
            // this request.
            VerifyOfPassDialog.newInstance { token ->
                viewModel.addAddress(
                    coinAddr = coinAddress,
                    coinType = "USDT",
                    isAuth = IsAuth.YES,
                    remark = remark,
                    tradePass = token,
                    chainType = viewModel.chainType
                )
            }.show(supportFragmentManager)
        }
    }

    private fun checkCapitalPass() {
        // checkAssetPassword is given four callbacks; addAddress is passed as foo and is the one
        // that continues the add flow.
        checkAssetPassword(
            login = this::signin,
            foo = this::addAddress,
            openAccount = this::openAccountDialog,
            bindSecurityAuthentic = this::bindSecurityAuthentic
        )
    }

    private fun showAddress(qrAddress: String) {
        // Setting the text is posted to the field's message queue rather than done directly inside
        // onActivityResult.
        findViewById<EditText>(R.id.add_address_address_et).post {
            // Keeps only the text before the first colon, e.g. "T123:extra" becomes "T123"; text
            // without a colon is used unchanged, and an empty result clears the field.
            findViewById<EditText>(R.id.add_address_address_et).setText(if(qrAddress.contains(":")) qrAddress.split(":")[0] else qrAddress)
        }
    }

    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        // Permission is requested only when it is currently denied; otherwise the scanner opens
        // directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            RxPermissions(this).requestEachCombined(Manifest.permission.CAMERA)
                .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribeBy(defaultErrorAction) {
                    if (it.granted) scanQRCode() else noCameraPermission()
                }
        } else {
            scanQRCode()
        }
    }

    private fun scanQRCode() {
        val intent = Intent(NgdesApplication.instance, ScanActivity::class.java)
        startActivityForResult(intent, ActivityRequestCodeConfig.REQUEST_SCAN_QR_CODE)
    }

    private fun noCameraPermission() {
        ToastUtil.showMessage(R.string.tips_permissions)
    }

    private fun dataListener() {
        viewModel.addAddressUpadata.observe(this, Observer {
            // Progress is hidden for any result, but the screen finishes only on success.
            progressDismis()
            if (it) {
                finish()
            }
        })
    }

    companion object {
        const val ACCOUNTINFO = "ACCOUNTINFO"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Non-OK scan results are ignored; a missing extra becomes an empty string before
            // showAddress runs.
            ActivityRequestCodeConfig.REQUEST_SCAN_QR_CODE -> if (resultCode == Activity.RESULT_OK) {
                val qrAddress = data?.getStringExtra(ScanActivity.EXTRA_SCAN_RESUlT) ?: ""
                showAddress(qrAddress)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
