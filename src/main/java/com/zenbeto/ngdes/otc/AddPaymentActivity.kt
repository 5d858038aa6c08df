/*
 * Lets the user choose a bank card, Alipay or WeChat payment method to add. Each choice is checked
 * against the user's KYC status and against the methods that already exist. init reads the list of
 * existing methods from the intent, registers the KYC observer and wires the click listeners.
 * onResume then asks the account view model for the KYC level, and the observer stores it in
 * identityAuthStatus. A click passes through checkKYC, then either toasts that the method already
 * exists or opens the matching screen for a result. A RESULT_OK reply closes this activity as
 * well.
 */
package com.zenbeto.ngdes.otc

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AuthLevelStatus
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.utils.kyc1
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.toast

/**
 * 新增收款方式
 */
class AddPaymentActivity : SkinBaseActivity() {

    /**
     * Lazy, so the view model is obtained on first use, after the activity exists.
     */
    private val accountViewModel: AccountInfoViewModel by lazy {
        ViewModelProviders.of(this).get(
            AccountInfoViewModel::class.java
        )
    }


    /**
     * KYC level
     */
    var identityAuthStatus: String? = null

    /**
     * 从PaymentsActivity传来的已添加的收款方式
     */
    var addPaymentMethodNum: ArrayList<String>? = null

    /**
     * 跳转绑定支付方式的RequestCode
     */
    val PAYMENT_CONTROL_CODE = 101

    override fun setLayout(): Int = R.layout.activity_add_payment

    override fun init() {
        initIntent()
        // The observer is registered here, before onResume triggers the fetch, so the first result
        // is stored.
        subscribeKYC()
        subscribeImageViewBack()
        subscribeLayoutBankCard()
        subscribeLayoutAlipay()
        subscribeLayoutWechat()
    }

    private fun initIntent() {
        addPaymentMethodNum =
            intent.getStringArrayListExtra(PaymentsActivity.ADD_PAYMENT_METHOD_NUM)
    }

    override fun onResume() {
        super.onResume()
        getKylevel()
    }



    private fun subscribeImageViewBack() {
        onClick(findViewById<LinearLayout>(R.id.common_title_back)) {
            onBackPressed()
        }
    }

    private fun subscribeLayoutBankCard() {
        onClick(findViewById<LinearLayout>(R.id.layoutBankCard)) {
            addBankCard()
        }
    }

    private fun addBankCard() = checkKYC {
        // Comparing with true treats a missing list as having no existing methods.
        if (addPaymentMethodNum?.contains(PaymentsActivity.BANK_CARD) == true) {
            toast(getString(R.string.existingBankCard))
        } else {
            Intent(this, AddBankCardActivity::class.java).also {
                startActivityForResult(it, PAYMENT_CONTROL_CODE)
            }
        }

    }

    private fun subscribeLayoutAlipay() {
        onClick(findViewById<LinearLayout>(R.id.layoutAlipay)) {
            addAlipay()
        }
    }

    private fun addAlipay() = checkKYC {
        if (addPaymentMethodNum?.contains(PaymentsActivity.ALIPAY) == true) {
            toast(getString(R.string.existingAlipay))
        } else {
            Intent(this, AddAlipayActivity::class.java).also {
                startActivityForResult(it, PAYMENT_CONTROL_CODE)
            }
        }

    }

    private fun subscribeLayoutWechat() {
        onClick(findViewById<LinearLayout>(R.id.layoutWechat)) {
            addWechat()
        }
    }

    private fun addWechat() = checkKYC {
        if (addPaymentMethodNum?.contains(PaymentsActivity.WECHAT) == true) {
            toast(getString(R.string.existingWechat))
        } else {
            Intent(this, AddWechatActivity::class.java).also {
                startActivityForResult(it, PAYMENT_CONTROL_CODE)
            }
        }

    }

    private fun getKylevel() {
        accountViewModel.getKycLevel()
    }

    private fun subscribeKYC() {
        // Null emissions are skipped, so the last known status is kept.
        accountViewModel.authLevelStatus.observe(this, Observer<AuthLevelStatus> {
            it?.let {
                identityAuthStatus = it.identityAuthStatus
            }
        })
    }

    /**
     * Statuses "0", "1" and "3" block the action and send the user to kyc1. Any other value runs
     * the block, including null before the first fetch returns.
     */
    private fun checkKYC(block: () -> Unit) {
        when(identityAuthStatus) {
            "0", "1", "3" -> {
                toast(R.string.labelKYCLevel1Unauthorized)
                kyc1()
            } else -> {
            block.invoke()
        }
        }
    }

    /**
     * Only RESULT_OK for this request code finishes the screen. Other results for this code go to
     * super, and other request codes are not passed on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PAYMENT_CONTROL_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
