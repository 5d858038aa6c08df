/*
 * Runs an internal transfer of USDT from the wallet account to another account, driven by LiveData
 * from AssetTransferInternalViewModel. init wires the taps, subscribes the observers and requests
 * the wallet balance. The first balance that arrives stores currentCoinBalance and attaches the
 * amount listener. Tapping OK stores the account and amount, then asks the view model to check the
 * target. The target result leads to a confirm dialog and then a verification dialog, whose
 * callback submits the transfer. A successful transfer reloads the balance, clears the amount and
 * opens the record detail.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AssetTransferRecordBean
import com.zenbeto.ngdes.bean.InternalAccountBean
import com.zenbeto.ngdes.dialogs.TipsSingleDialog
import com.zenbeto.ngdes.dialogs.VerifyOfTransferDialog
import com.zenbeto.ngdes.dialogs.ConfirmOfTransferDialog
import com.zenbeto.ngdes.experimental.afterTextChanged
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AssetTransferInternalViewModel
import com.zenbeto.ngdes.model.VerificationViewModel
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.limitInputDecimals
import kotlinx.android.synthetic.main.activity_asset_transfer_internal.*
import kotlin.math.min
import timber.log.Timber

class AssetTransferInternalActivity : SkinBaseActivity() {

    /**
     * Set only from the account list result, and only its account text is read, to fill the
     * account field.
     */
    private var accountInfo: InternalAccountBean? = null
    /**
     * Kept so the transfer-success observer can dismiss the dialog once the transfer goes through.
     */
    private var verifyDialog: VerifyOfTransferDialog? = null

    /**
     * Written by confirmCheck and read later by the targetAvail observer, so the dialogs use the
     * values as they were when OK was tapped.
     */
    var amountNum = ""
    var accountNum = ""

    val DEFAULT_COIN_TYPE = "USDT"
    /**
     * Starts at "0", so before any balance arrives any amount of 2 or more is above the balance
     * and the OK button stays disabled.
     */
    var currentCoinBalance = "0"
    /**
     * Ensures the amount listener is attached only on the first balance emission, because each
     * later reload emits again and would stack duplicate listeners.
     */
    private var amountWatcherAdded = false

    private val assetViewModel by lazy { ViewModelProviders.of(this).get(AssetTransferInternalViewModel::class.java) }
    private val verifyViewModel by lazy { getViewModel(this, VerificationViewModel::class.java) }

    companion object {
        /**
         * Both codes are used as request codes for startActivityForResult and are matched against
         * requestCode in onActivityResult.
         */
        const val CHOOSE_ADDRESS_RESULT_CODE = 10001
        const val CANCEL_RESULT_CODE = 10002
    }

    override fun init() {
        common_title_back.onTap { onBackPressed() }
        asset_transfer_internal_account_choose.onTap {
            val intent = Intent(NgdesApplication.instance, AssetTransferInternalAccountListActivity::class.java)
            startActivityForResult(intent, CHOOSE_ADDRESS_RESULT_CODE)
        }
        common_title_records.onTap {
            val intent = Intent(NgdesApplication.instance, AssetTransferRecordsActivity::class.java)
            intent.putExtra("TRANSFER_ACCOUNT_TYPE", TransferType.TRANSATION)
            startActivityForResult(intent, CANCEL_RESULT_CODE)
        }

        asset_transfer_internal_account_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // From the account field this checks that the account is non-empty and that the
                // amount is from 2 up to the loaded balance.
                val amount = asset_transfer_internal_amount_et.getText()?.toString()?.toFloatOrNull()
                // For example, with a balance of "10.5", amount "3" enables the button, while
                // "1.5" or "11" disables it, as does an empty account field.
                asset_transfer_internal_ok_bt.setEnabled(!(editable == null || editable.length == 0 || amount == null || amount < 2 || amount > currentCoinBalance.toFloat()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        asset_transfer_internal_all_tv.onTap {
            // Fill in the balance, capped at 50000
            asset_transfer_internal_amount_et.setText(min(50000.0, currentCoinBalance.toDouble()).toString())
        }
        subscribeSuccess()
        subscribeAvailAsset()
        // Position 0 maps to the WALLET flag, so the balance shown is the wallet's.
        getAvailAsset(DEFAULT_COIN_TYPE, getTransferCoinFlag(0))
        asset_transfer_internal_ok_bt.onTap {
            confirmCheck()
        }
    }

    internal fun showTipsDialog() {
        TipsSingleDialog.instance(getString(R.string.labelTips),
                getString(R.string.tips_capital_password_transfer),
                getString(R.string.label_dialog_confirm_i_know))
                .show(getSupportFragmentManager(), "TipsSingleDialog"
                )
    }

    private fun confirmCheck() {
        accountNum = asset_transfer_internal_account_et.getText().toString().trim()
        amountNum = asset_transfer_internal_amount_et.getText().toString().trim()


        // An empty amount becomes "0", and any other amount is reduced to four decimals before it
        // is shown in the confirm dialog or submitted.
        if (amountNum.isEmpty()) {
            amountNum = "0"
        } else {
            amountNum = amountNum.formatDecimalNoComma(4)
        }

        // Returns nothing here, because the answer arrives through the targetAvail observer.
        assetViewModel.checkTargetAvail(accountNum)
    }

    internal fun verifyCapitalPassword(accountNum: String, amountNum: String) {
        // The first callback submits the transfer with the code, password and account type from
        // the dialog. The second sends a code by mail or phone, depending on the tag. It does
        // nothing for any other tag or when no login user is stored.
        verifyDialog = VerifyOfTransferDialog.instance(HttpAPI.BusinessTypeEnum.PRETRANSFER,
                { vCode, password, accountType ->
                    assetViewModel.transferInternalConfirm(accountNum, amountNum, DEFAULT_COIN_TYPE, vCode, password, accountType)
                },
                { type ->
                    when (type) {
                        "TAG_MAIL" -> {
                            val loginUser = GlobalValue.loginBean
                            loginUser?.let {
                                verifyViewModel.sendEmailVerification(it.email, HttpAPI.BusinessTypeEnum.PRETRANSFER.flag)
                            }
                        }
                        "TAG_PHONE" -> {
                            val loginUser = GlobalValue.loginBean
                            loginUser?.let {
                                verifyViewModel.sendPhoneVerification(it.phone, it.mobileArea, HttpAPI.BusinessTypeEnum.PRETRANSFER.flag)
                            }
                        }
                    }
                }
        )

        if (null != verifyDialog) verifyDialog?.show(supportFragmentManager)
    }

    private fun getAvailAsset(coinType: String, sourceFlag: String) {
        assetViewModel.getAvailAsset(coinType, sourceFlag)

    }

    private fun subscribeAvailAsset() {
        assetViewModel.availBalance.observe(this, androidx.lifecycle.Observer {
            // A null balance leaves the previous value and label in place.
            if (it != null) {
                currentCoinBalance = it.formatDecimalNoComma(4)
                asset_transfer_internal_tv.setText(getString(R.string.labelTransferInternalBalance, currentCoinBalance, DEFAULT_COIN_TYPE))
            }
            if (!amountWatcherAdded) {
            amountWatcherAdded = true
            asset_transfer_internal_amount_et.afterTextChanged { it ->
                if (it != null && it.length != 0) {
                    // The listener limits the input to four decimals with a ceiling of the smaller
                    // of 50000 and the balance. The OK button is enabled only when the amount lies
                    // from 2 up to the balance, inclusive.
                    limitInputDecimals(asset_transfer_internal_amount_et, 4, min(50000.0, currentCoinBalance.toDouble()).toString()) {
                        Timber.d("---asset_transfer_internal_amount_et$it")
                        asset_transfer_internal_ok_bt.setEnabled(!(it.length == 0 || it.toFloat() < 2 || it.toFloat() > currentCoinBalance.toFloat()))
                    }
                } else {
                    Timber.d("---asset_transfer_internal_amount_et   null")
                    asset_transfer_internal_ok_bt.setEnabled(false)
                }
            }
            }
        })

        assetViewModel.message.observe(this, androidx.lifecycle.Observer {
            if (it != null) ToastUtil.showMessage(it)
        })

        assetViewModel.resourceId.observe(this, androidx.lifecycle.Observer {
            if (it > 0) ToastUtil.showMessage(it)
        })

        // Any value other than -1 or 1 is ignored. On 1, confirming the dialog opens the
        // capital-password verification.
        assetViewModel.targetAvail.observe(this, androidx.lifecycle.Observer {
            when (it) {
                -1 -> showTipsDialog()
                1 -> {
                    val dialog = ConfirmOfTransferDialog.instance(amountNum, DEFAULT_COIN_TYPE, accountNum) { verifyCapitalPassword(accountNum, amountNum) }
                    dialog.show(supportFragmentManager)
                }
            }
        })
    }

    private fun subscribeSuccess() {
        assetViewModel.transferSuccessData.observe(this, Observer {
            // On success the code reloads the balance, so the label and currentCoinBalance match
            // what is left. It also clears the amount, which fires the amount listener and
            // disables OK.
            if (it) {
                verifyDialog?.mDismiss()
                getAvailAsset(DEFAULT_COIN_TYPE, getTransferCoinFlag(0))
                asset_transfer_internal_amount_et.getText().clear()
                val bid = assetViewModel.transferSuccessId
                // The detail screen opens only when the view model holds an id for the new
                // transfer.
                if (bid != null) {
                    toAssetTransferDetail(bid)
                }
            }
        })
        assetViewModel.withdrawMoneyUpdate.observe(this, Observer {
            // Progress is hidden on every emission, but the screen closes only on true.
            progressDismis()

            if (it) {
                finish()
            }
        })
    }

    /**
     * Maps 0 to WALLET, 1 to PERPETUAL, 2 to FIAT and any other position to SPOT. This activity
     * only ever passes 0.
     */
    private fun getTransferCoinFlag(position: Int): String {
        var item: TransferAccountType = when (position) {
            0 -> TransferAccountType.WALLET
            1 -> TransferAccountType.PERPETUAL
            2 -> TransferAccountType.FIAT
            else -> TransferAccountType.SPOT
        }
        return item.flag
    }

    private fun toAssetTransferDetail(bid: String) {
        // The detail screen gets a record that carries only its id, together with the transaction
        // type extra.
        val bean: AssetTransferRecordBean = AssetTransferRecordBean();
        bean.recordId = bid
        val intent: Intent = Intent(NgdesApplication.instance, AssetFlowRecordsDetailActivity::class.java)
        intent.putExtra("EXTRA_DETAIL_TYPE", TransferType.TRANSATION)
        intent.putExtra("EXTRA_DETAIL_INFO", bean)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Account picked from the internal account list
        if (requestCode == CHOOSE_ADDRESS_RESULT_CODE && null != data) {
            // The returned extra is read as an InternalAccountBean under the key ACCOUNT_INFO.
            accountInfo = data.getSerializableExtra("ACCOUNT_INFO") as InternalAccountBean
            asset_transfer_internal_account_et.setText(accountInfo?.account)
        }
        // Back from the records screen, reload the balance
        if (requestCode == CANCEL_RESULT_CODE) {
            // This runs whatever result code the records screen returns, including when it returns
            // no data.
            getAvailAsset(DEFAULT_COIN_TYPE, getTransferCoinFlag(0));
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_asset_transfer_internal
    }
}
