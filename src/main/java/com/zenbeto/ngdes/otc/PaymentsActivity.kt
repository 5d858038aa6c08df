/*
 * Shows the user's saved bank card, Alipay and WeChat payment methods and lets them switch each
 * one on or off, edit it, or add a new one. PaymentsViewModel fetches a Payment on every resume,
 * on pull-to-refresh and after each enable or disable result. Its observer then fills one card per
 * method, wires up that card's switch and edit link, and records which methods exist in
 * addPaymentMethodNum. Adding goes through AccountInfoViewModel. A tap only fetches account info,
 * and the add screen or the password prompt opens when that update arrives. Both view models'
 * loading flags drive the same refresh spinner.
 */
package com.zenbeto.ngdes.otc

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.Payment
import com.zenbeto.ngdes.dialogs.GoSettingDialog
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.utils.boundCapitalPassword
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.toast
import kotlinx.android.synthetic.main.activity_fiat_payments.*

class PaymentsActivity : SkinBaseActivity() {
    private val paymentsViewModel: PaymentsViewModel by lazy { ViewModelProviders.of(this).get(PaymentsViewModel::class.java) }
    private val accountViewModel by lazy { ViewModelProviders.of(this).get(AccountInfoViewModel::class.java) }
    // Kinds of payment method seen so far (BANK_CARD, ALIPAY, WECHAT). The show*State methods add
    // an entry only if it is absent, and no code here removes entries. The add screen receives
    // this list.
    private val addPaymentMethodNum = arrayListOf<String>()


    companion object {
        val BANK_CARD = "BANK_CARD"
        val ALIPAY = "ALIPAY"
        val WECHAT = "WECHAT"
        // Intent extra key under which addPaymentMethodNum is passed to AddPaymentActivity.
        val ADD_PAYMENT_METHOD_NUM = "ADD_PAYMENT_METHOD_NUM"
    }

    // Refetching here means returning from the add or edit screens reloads the cards.
    override fun onResume() {
        super.onResume()
        paymentsViewModel.fetchPayments()
    }

    // Only registers listeners and observers. The first data load comes from onResume.
    override fun init() {
        subscribeImageBack()
        subscribeLoadingState()
        subscribePayments()
        subscribeSwipeRefreshLayout()
        subscribeButtonAddPayment()
        subscribeButtonAdd()
        subscribeHandlePaymentState()
        subscribeAccountInfo()
    }

    private fun subscribeAccountInfo() {
        // This observer is where adding actually happens, because both add buttons only call
        // fetchAccountInfo. If accountInfo is still null, the update is ignored.
        accountViewModel.accountInfoSuccessUpdate.observe(this, Observer {
            val accountInfo = accountViewModel.accountInfo ?: return@Observer
            // Adding a payment method requires a bound asset password; otherwise the dialog offers
            // to set one, and only a true result goes on to that flow.
            if (accountInfo.hasBindAssetPassword) {
                val intent = Intent(this@PaymentsActivity, AddPaymentActivity::class.java)
                // The list passed is the same instance the activity keeps appending to.
                startActivity(intent.putStringArrayListExtra(ADD_PAYMENT_METHOD_NUM, addPaymentMethodNum))
            } else {
                GoSettingDialog.newInstance(getString(R.string.labelSetTradePasswordTips)) {
                    if (it) {
                        boundCapitalPassword()
                    }
                }.show(supportFragmentManager)
            }
        })
        // The account fetch reuses the payments spinner, so a tap on an add button shows the
        // refresh indicator until account info returns.
        accountViewModel.progressUpdate.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = it!!
        })
    }

    private fun subscribeHandlePaymentState() {
        with(paymentsViewModel) {
            // Every result of an enable or disable call triggers a full refetch, so the switches
            // are redrawn from the server's status rather than from the user's tap.
            isDone.observe(this@PaymentsActivity, Observer {
                paymentsViewModel.fetchPayments()
            })
            message.observe(this@PaymentsActivity, Observer {
                if (it != null)
                    toast(it)
            })
            // -1 means no message resource, so nothing is shown.
            resourceId.observe(this@PaymentsActivity, Observer {
                if (it != -1)
                    toast(it)
            })
        }
    }


    // Bound again on every payments emission, with that emission's paymentId. A checked switch at
    // click time calls enablePayment, and an unchecked one calls disablePayment.
    private fun subscribeHandlePayment(view: View, paymentId: Long) {
        view.onClick {
            if ((view as SwitchCompat).isChecked) {
                paymentsViewModel.enablePayment(paymentId)
            } else {
                paymentsViewModel.disablePayment(paymentId)
            }
        }
    }


    /**
     * modify payment information
     */
    private fun subscribeModifyPayment(action: Int, enabled: Boolean) {
        // Codes 0, 1 and 2 select the bank card, Alipay and WeChat edit links. Any other value
        // binds nothing. The enabled flag is captured now, so the click uses the status from the
        // latest fetch.
        when (action) {
            0 -> checkBankCardModifiable(enabled)
            1 -> checkAlipayModifiable(enabled)
            2 -> checkWechatModifiable(enabled)
        }
    }


    // An enabled method cannot be edited. The link only shows a toast until the method is switched
    // off and refetched.
    private fun checkWechatModifiable(enabled: Boolean) {
        textViewModifyWechat.onClick {
            if (enabled) {
                toast(getString(R.string.labelCanotModifyWhileEnbled))
            } else {
                modifywechat()
            }
        }
    }

    private fun checkAlipayModifiable(enabled: Boolean) {
        textViewModifyAlipay.onClick {
            if (enabled) {
                toast(getString(R.string.labelCanotModifyWhileEnbled))
            } else {
                modifyalipay()
            }
        }
    }

    private fun checkBankCardModifiable(enabled: Boolean) {
        textViewModifyBankCard.onClick {
            if (enabled) {
                toast(getString(R.string.labelCanotModifyWhileEnbled))
            } else {
                modifybankCard()
            }
        }
    }


    private fun modifybankCard() {
        // All three modify methods send EXTRA_MODE with the same value 1 to their target screens.
        val intent = Intent(this@PaymentsActivity, AddBankCardActivity::class.java)
        intent.apply {
            putExtra("EXTRA_MODE", 1)
        }
        startActivity(intent)

    }

    private fun modifyalipay() {
        val intent = Intent(this@PaymentsActivity, AddAlipayActivity::class.java)
        intent.apply {
            putExtra("EXTRA_MODE", 1)
        }
        startActivity(intent)
    }

    private fun modifywechat() {
        val intent = Intent(this@PaymentsActivity, AddWechatActivity::class.java)
        intent.apply {
            putExtra("EXTRA_MODE", 1)
        }
        startActivity(intent)
    }


    private fun subscribeButtonAdd() {
        // Both add buttons go through addPayment, so they behave the same.
        buttonAdd.onClick {
            addPayment()

        }
    }

    private fun subscribeImageBack() {
        common_title_back.onClick {
            onBackPressed()
        }
    }


    private fun subscribeButtonAddPayment() {
        buttonAddPayment.onClick {
            addPayment()
        }

    }

    private fun addPayment() {
        // Only starts the fetch. The result is handled in subscribeAccountInfo.
        accountViewModel.fetchAccountInfo()
    }

    private fun subscribeSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener { paymentsViewModel.fetchPayments() }
    }

    private fun subscribePayments() {
        // Each emitted Payment redraws everything. Visibility of the list and empty views is set
        // first, then each method's card.
        paymentsViewModel.payments.observe(this@PaymentsActivity, Observer {
            showActionsByPayments(it)

            showBankCardState(it)
            showAlipayState(it)
            showWechatState(it)
        })

    }

    private fun showActionsByPayments(it: Payment?) {
        // Any one method shows the list; none shows the empty view.
        if (hasPayments(it)) {
            showPaymentsView()
            showOrHideAddButton(it)
        } else {
            showEmptyView()
        }
    }

    private fun showOrHideAddButton(it: Payment?) {
        // The button hides once all three methods exist.
        buttonAdd.visibility = if (hasAllPayments(it)) View.GONE else View.VISIBLE
    }

    // Returns the live list, not a copy.
    fun getAddPaymentMethodNum(): ArrayList<String> {
        return addPaymentMethodNum
    }

    private fun showBankCardState(it: Payment) {
        if (it.bankCard != null) {
            with(addPaymentMethodNum) {
                if (!contains(BANK_CARD)) addPaymentMethodNum.add(BANK_CARD)
            }
            // Only status "1" counts as enabled. Any other value or null leaves the switch
            // unchecked.
            switchBankCard.isChecked = (it.bankCard?.status == "1")
            it.bankCard?.let {
                val payId = it.paymentId
                subscribeHandlePayment(switchBankCard, payId)
                subscribeModifyPayment(0, it.status == "1")
                // Falls back to branchName when bankName is null.
                payment_bank_bankname.text = if (it.bankName == null) it.branchName else it.bankName
                payment_bank_name.text = it.name
                payment_bank_no.text = it.cardNo
                layoutBankCard.visibility = View.VISIBLE
            }
        } else {
            layoutBankCard.visibility = View.GONE
        }
    }

    private fun showAlipayState(it: Payment) {
        if (it.alipay != null) {
            with(addPaymentMethodNum) {
                if (!contains(ALIPAY)) addPaymentMethodNum.add(ALIPAY)
            }
            switchAlipay.isChecked = it.alipay?.status == "1"
            it.alipay?.let {
                val payId = it.paymentId
                subscribeHandlePayment(switchAlipay, payId)
                subscribeModifyPayment(1, it.status == "1")
                payment_alipay_name.text = it.name
                payment_alipay_account.text = it.account
                layoutAlipay.visibility = View.VISIBLE
            }
        } else {
            layoutAlipay.visibility = View.GONE
        }
    }

    private fun showWechatState(it: Payment) {
        if (it.wechat != null) {
            with(addPaymentMethodNum) {
                if (!contains(WECHAT)) addPaymentMethodNum.add(WECHAT)
            }
            switchWechat.isChecked = it.wechat?.status == "1"
            it.wechat?.let {
                val payId = it.paymentId
                subscribeHandlePayment(switchWechat, payId)
                subscribeModifyPayment(2, it.status == "1")
                payment_wechat_name.text = it.name
                payment_wechat_account.text = it.account
                layoutWechat.visibility = View.VISIBLE
            }
        } else {
            layoutWechat.visibility = View.GONE
        }
    }

    private fun subscribeLoadingState() {
        paymentsViewModel.isLoading.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = it!!
        })
    }

    // Example: a Payment with only alipay set gives hasPayments true and hasAllPayments false. The
    // list is shown with the add button visible. A null Payment gives false for both, so the empty
    // view is shown.
    private fun hasPayments(it: Payment?) = (it != null && (it.bankCard != null || it.alipay != null || it.wechat != null))
    private fun hasAllPayments(it: Payment?) = (it != null && it.bankCard != null && it.alipay != null && it.wechat != null)

    private fun showPaymentsView() {
        layoutPayments.visibility = View.VISIBLE
        layoutEmpty.visibility = View.GONE
    }

    private fun showEmptyView() {
        layoutPayments.visibility = View.GONE
        layoutEmpty.visibility = View.VISIBLE
    }


    // Layout resource the base activity inflates for this screen.
    override fun setLayout(): Int {
        return R.layout.activity_fiat_payments
    }

}
