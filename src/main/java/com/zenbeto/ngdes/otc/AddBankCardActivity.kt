/*
 * Runs a screen that either adds a bank card payment method or edits an existing one, depending on
 * the mode passed in the intent. init wires up all observers. In modify mode the saved payments
 * are fetched first, and when they arrive the form is filled and account info is requested. In add
 * mode account info is requested straight away. Save validates the form, asks for the trade
 * password in a dialog, then calls the add or modify request on AddBankCardViewModel; when that
 * request reports done, the activity returns RESULT_OK and closes. The KYC level is checked again
 * on every resume and on pull-to-refresh.
 */
package com.zenbeto.ngdes.otc

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.dialogs.list.CheckableListDialogViewModel
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.utils.clicks
import com.zenbeto.ngdes.utils.kyc1
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.toast
import kotlinx.android.synthetic.main.layout_add_bank_card.*
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class AddBankCardActivity : SkinBaseActivity(),TextWatcher {
    /**
     * Set from the loaded payment in subscribePayments. checkForm does not use this field; it
     * reads the id from paymentsViewModel instead.
     */
    private var curPaymentId: Long = 0L
    private var mode: Int = ADD_BANK_MODE
    private val accountViewModel: AccountInfoViewModel by lazy { ViewModelProviders.of(this)[AccountInfoViewModel::class.java] }
    private val addBankCardViewModel: AddBankCardViewModel by lazy { ViewModelProviders.of(this)[AddBankCardViewModel::class.java] }
    private val paymentsViewModel: PaymentsViewModel by lazy { ViewModelProviders.of(this)[PaymentsViewModel::class.java] }
    private var chooseBankViewModel: CheckableListDialogViewModel<Bank>? = null
    /**
     * Starts with one placeholder entry whose code is "-1", so index 0 is the "please choose" row.
     */
    private val bankDataSource: ArrayList<Bank> by lazy {
        arrayListOf(Bank(getString(R.string.labelPleaseChooseBank), "-1"))
    }

    /**
     * Stays -1 until setBindGoogleAndPhone assigns one of the two codes below.
     */
    var isPhone = -1
    val BIND_GOOGLE_CODE = 0x1
    val BIND_PHONE_CODE = 0x2

    override fun setLayout(): Int = R.layout.layout_add_bank_card

    /**
     * Runs on every resume, so coming back from another screen triggers the KYC check in
     * subscribeKYC again.
     */
    override fun onResume() {
        super.onResume()
        accountViewModel.getKycLevel()
    }

    /**
     * initMode starts the payments fetch before subscribePayments registers its observer. LiveData
     * hands the latest value to a new observer, so a result that arrives early is not lost.
     */
    override fun init() {
        initMode()
        subscribeLoadingState()
        subscribeSwipeRefreshLayout()
        subscribeKYC()
        subscribeImageViewBack()
        initChooseBankDialogViewModel()
        subscribeChooseBank()
        subscribeButtonSave()
        subscribeSaveProgress()
        subscribeSaveResult()
        subscribePayments()
        setTextChangedListener()
    }

    /**
     * The button starts disabled and shown as selected. A change to textViewBankName also re-runs
     * the check, even though the check itself only reads the card number and bank name fields.
     */
    private fun setTextChangedListener() {
        buttonSave.setSelected(true)
        buttonSave.setEnabled(false)
        editTextCardNo.addTextChangedListener (this)
        editTextBankName.addTextChangedListener (this)
        textViewBankName.addTextChangedListener (this)
    }



    override fun afterTextChanged(s: Editable?) {
        setButtonSaveStata()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * The name field is not checked here. It is checked in checkForm when the user taps save.
     */
    private fun setButtonSaveStata() {
        if (!editTextCardNo.text.isNullOrEmpty() && !editTextBankName.text.isNullOrEmpty()){
            buttonSave.setSelected(false)
            buttonSave.setEnabled(true)
        }else{
            buttonSave.setSelected(true)
            buttonSave.setEnabled(false)
        }
    }

    /**
     * The name is filled from the account only when the field is still empty, so a name already
     * loaded from the payment is kept. The field can be edited only for OTC merchants.
     */
    private fun getUserInfo() {
        accountViewModel.fetchAccountInfo()
        accountViewModel.accountInfoSuccessUpdate.observe(this, Observer {
            if (it) {
                accountViewModel.accountInfo?.let { user ->
                    if (editTextName.text.isNullOrEmpty()) {
                        editTextName.setText(user.clientName)
                    }
                    editTextName.isEnabled = user.isOtcMerchant
                }
            }
        })
        accountViewModel.progressUpdate.observe(this, Observer { loading ->
            if (loading) {
                progressShow()
            } else {
                progressDismis()
            }
        })
    }

    /**
     * Google binding wins over phone binding. If neither is bound, isPhone keeps its old value.
     */
    private fun setBindGoogleAndPhone(info: AccountInfoBean) {
        if (info.isBindGoogleCode) {
            isPhone = BIND_GOOGLE_CODE
        } else if (info.isBindPhone) {
            isPhone = BIND_PHONE_CODE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initMode() {
        // A missing intent or a missing extra both fall back to add mode.
        mode = intent?.getIntExtra(EXTRA_MODE, ADD_BANK_MODE) ?: ADD_BANK_MODE
        if (mode == MODIFY_BANK_MODE) {
            paymentsViewModel.fetchPayments()
        } else {
            getUserInfo()
        }
    }

    private fun subscribeImageViewBack() {
        common_title_back.onClick { onBackPressed() }
    }

    private fun subscribePayments() {
        paymentsViewModel.payments.observe(this, Observer {
            it?.let { pays->
                pays.bankCard?.let {payment ->
                    editTextCardNo.setText(payment.cardNo)
                    payment.name?.let{editTextName.setText(payment.name)}
                    // Uses branchName when bankName is null or empty.
                    editTextBankName.setText(
                        if (payment.bankName.isNullOrEmpty()) payment.branchName
                        else payment.bankName
                    )

                    chooseBankViewModel?.let { dialog ->
                        var selectedIndex =
                            bankDataSource.indexOfFirst { it.name == payment.bankName }
                        // If no bank has a matching name, indexOfFirst returns -1. coerceAtLeast
                        // turns that into 0, the placeholder row.
                        dialog.select(selectedIndex.coerceAtLeast(0))
                    }
                    curPaymentId = payment.paymentId

                    payment_bank_card_title.text =
                        resources.getString(R.string.label_modify_address) + resources.getString(
                            R.string.labelBankCardPay
                        )

                    // Called after the payment's name is set, so the account name only fills the
                    // field when the payment had no name.
                    getUserInfo()
                    setButtonSaveStata()
                }
            }
        })
    }

    private fun subscribeSaveResult() {
        addBankCardViewModel.apply {
            message.observe(this@AddBankCardActivity, Observer {
                if (!it.isNullOrEmpty()) toast(it)
            })
            resourceId.observe(this@AddBankCardActivity, Observer {
                // -1 means there is no string resource to show.
                if (it != -1) {
                    toast(it)
                }
            })
            isDone.observe(this@AddBankCardActivity, Observer {
                if (it) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    private fun subscribeSaveProgress() {
        addBankCardViewModel.isLoading.observe(this, Observer { loading ->
            if (loading) {
                progressShow()
            } else {
                progressDismis()
            }
        })
    }

    private fun subscribeButtonSave() {
        buttonSave.clicks { checkForm() }
    }

    /**
     * The checks run in order: name, card number, bank name. Each failure shows a toast and stops.
     * In modify mode with no payment loaded yet, the form triggers a refetch instead of saving, so
     * the user has to tap save again.
     */
    private fun checkForm() {
        val paymentId = paymentsViewModel.payments.value?.bankCard?.paymentId
        val name = editTextName.text.toString().trim()
        val cardNo = editTextCardNo.text.toString()
        val address = editTextBankName.text.toString()

        when {
            name.isEmpty() -> {
                toast(R.string.errorMessageEmptyName); return
            }
            cardNo.isEmpty() -> {
                toast(R.string.hintBankCardNo); return
            }
            address.isEmpty() -> {
                toast(R.string.hintBankName); return
            }
            mode == MODIFY_BANK_MODE && paymentId == null -> {
                paymentsViewModel.fetchPayments(); return
            }
            else -> {
                // The dialog's callback receives the entered trade password as it.
                VerifyOfPassDialog.newInstance {
                    // The bank code is passed as the literal text "null", and saveBankCard passes
                    // it to neither request.
                    saveBankCard(name, cardNo, "null", address, paymentId, it)
                }.show(supportFragmentManager)
            }
        }
    }

    private fun saveBankCard(
        name: String,
        cardNo: String,
        bankCode: String,
        address: String,
        paymentId: Long?,
        tradePass: String
    ) {
        // Hides the keyboard before the request starts, while the progress dialog is shown.
        UIUtil.hideKeyboard(this, editTextCardNo)
        if (mode == ADD_BANK_MODE) {
            addBankCardViewModel.addBankCardByHttp(
                name, cardNo, address, tradePass
            )
        } else {
            addBankCardViewModel.modifyBankCardByHttp(
                paymentId!!,
                name,
                cardNo,
                address,
                tradePass
            )
        }

    }

    private fun subscribeChooseBank() {
        textViewBankName.onClick {
            showChooseBankDialog()
        }
    }

    private fun showChooseBankDialog() {
        chooseBankViewModel?.apply {
            // The callback receives an index into bankDataSource. Writing that bank's text into
            // textViewBankName triggers afterTextChanged.
            show(0,supportFragmentManager){
                textViewBankName.setText(bankDataSource[it].context)
            }
        }
    }

    private fun initChooseBankDialogViewModel() {
        chooseBankViewModel =
                CheckableListDialogViewModel(getString(R.string.labelChoose))
        chooseBankViewModel?.addDataSource(
            bankDataSource,
            getString(R.string.labelPleaseChooseBank)
        )
        // A bank is pre-selected here only if the payments were already loaded when the dialog was
        // built. Otherwise subscribePayments does it later.
        val bankName = paymentsViewModel.payments.value?.bankCard?.bankName
        if (mode == MODIFY_BANK_MODE && !bankName.isNullOrEmpty()) {
            chooseBankViewModel?.let {
                val selectedIndex =
                    bankDataSource.indexOfFirst { b -> b.name.contains(bankName!!) }
                it.select(selectedIndex)
            }
        }
    }

    private fun subscribeKYC() {
        accountViewModel.authLevelStatus.observe(this, Observer {
            it?.let {auth->
                when (auth.identityAuthStatus) {
                    "0", "1", "3" -> {
                        toast(R.string.labelKYCLevel1Unauthorized)
                        kyc1()
                        finish()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun subscribeSwipeRefreshLayout() {
        // A pull-to-refresh only requests the KYC level again. It does not reload the payments.
        swipeRefreshLayout.onRefresh { accountViewModel.getKycLevel() }
    }

    private fun subscribeLoadingState() {
        // The refresh spinner follows the account loading state, which is separate from the save
        // progress dialog.
        accountViewModel.isLoading
            .observe(this, Observer { swipeRefreshLayout.isRefreshing = it })
    }

    companion object {
        private const val ADD_BANK_MODE = 0
        private const val MODIFY_BANK_MODE = 1
        /**
         * Intent extra key that holds ADD_BANK_MODE or MODIFY_BANK_MODE.
         */
        private const val EXTRA_MODE = "EXTRA_MODE"
    }
}
