/*
 * Runs a screen that moves an amount of one coin, USDT by default, between two accounts chosen
 * from a three-entry list. init reads the source extra into from/to positions, binds the two
 * account views, registers the view-model observers and wires the taps. Every change of account,
 * whether by dialog, swap, resume or return from the records screen, goes through
 * showCoinTypeAndFee, which asks the view model for the balance of the current from account. The
 * availBalance observer then refreshes the label and input limits. Confirming validates the
 * amount, asks for confirmation and calls transferInternalConfirm, and the isTransferDone observer
 * reports the outcome.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AssetTransferRecordBean
import com.zenbeto.ngdes.dialogs.GoSettingDialog
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.experimental.afterTextChanged
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AssetTransferWalletViewModel
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.utils.blankAreNotAdmittedFilter
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.limitInputDecimals
import com.zenbeto.ngdes.utils.toast
import kotlinx.android.synthetic.main.activity_asset_transfer_wallet.*
import timber.log.Timber

class AssetTransferWalletActivity : SkinBaseActivity() {

    /**
     * Created lazily on first use, with ViewModelProviders scoping it to this activity.
     */
    private val viewModel by lazy { ViewModelProviders.of(this)[AssetTransferWalletViewModel::class.java] }

    /**
     * Both positions index into accounts, not the resource array, and getTransferCoinFlag turns
     * them into account flags: 0 is WALLET, 1 is PERPETUAL, 2 is FIAT.
     */
    private var selectedFromAccountPosition = 0
    private var selectedToAccountPosition = 1 // default target account
    private var defaultCoinType: String = "USDT" // default is USDT
    private var currentChooseList = arrayListOf<String>()

    private var walletChooseDialog: SingleChoiceDialog? = null

    /**
     * After any number of swaps, index 0 is always the view currently showing the from account,
     * because switchAccount reorders this list to match the animation.
     */
    private var walletAccountList: ArrayList<TextView> = arrayListOf() // the first is from and the second is to
    private var accounts: ArrayList<String> = arrayListOf()

    /**
     * Overwritten with the from view's height at the start of each swap, so the 200 is never used
     * for an animation.
     */
    private var translationY = 200f
    /**
     * Holds the balance as formatted to 4 decimals, or "0" when the server returns nothing; the
     * "all" button copies it into the amount field.
     */
    var currentCoinBalance = "0"

    companion object {
        const val EXTRA_SOURCE = "EXTRA_SOURCE"
        const val CANCEL_RESULT_CODE = 10003
    }

    override fun setLayout(): Int {
        return R.layout.activity_asset_transfer_wallet
    }

    override fun init() {

        // Must run before getAccountFlags, whose initViewByList writes the account names at the
        // positions chosen here.
        initFromSourceByExtra()

        getAccountFlags()

        transactionResultObserve()

        initTextAllCoins()

        balanceAvailObserve()

        // edit amount to detect the enable button
        asset_transfer_wallet_amount_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The confirm button stays disabled while the amount is empty; buttonOkay still
                // checks for empty input.
                asset_flow_records_detail_cancel_bt.isEnabled = !s.isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Assigning the array replaces any filters the field already had, so this becomes its only
        // filter.
        asset_transfer_wallet_amount_et.filters =
            arrayOf(blankAreNotAdmittedFilter())

        common_title_records.onTap {
            val intent = Intent(NgdesApplication.instance, AssetTransferRecordsActivity::class.java)
            intent.putExtra("TRANSFER_ACCOUNT_TYPE", TransferType.TRANSFERWALLET)
            // The records screen is started with CANCEL_RESULT_CODE as its request code, which
            // onActivityResult matches to refresh the balance on return.
            startActivityForResult(intent, CANCEL_RESULT_CODE)
        }

        asset_transfer_wallet_from.onTap {
            getAccountListAndShowDialog(true)
        }

        asset_transfer_wallet_to.onTap {
            getAccountListAndShowDialog(false)
        }

        asset_transfer_wallet_exchange.onTap(500) {
            switchAccount()
        }

        // Re-applies the pairing rules to the positions from the extra, which may change the
        // target. With PERPETUAL (1, 0), the from account at position 1 forces the target to
        // accounts[0].
        initAccountShow(true, accounts[selectedFromAccountPosition]) //  get default account show

        asset_flow_records_detail_cancel_bt.onTap {
            buttonOkay()
        }

        // back
        common_title_back_icon.onTap {
            onBackPressed()
        }
    }

    /**
     * Swaps the two positions and animates the from view down and the to view up by one row
     * height. Shifting index 0 to the end of the list turns [from, to] into [to, from], so index 0
     * again names the from view. If from lands on position 1, the target is forced to accounts[0].
     * Any exception is only logged.
     */
    private fun switchAccount() {
        try {
            val temp = selectedFromAccountPosition
            selectedFromAccountPosition = selectedToAccountPosition
            selectedToAccountPosition = temp
            if (walletAccountList.isEmpty()) {
                initViewByList()
            }
            translationY = asset_transfer_wallet_from_tv.height.toFloat()
            walletAccountList[0].animate().translationYBy(translationY).setDuration(500)
            walletAccountList[1].animate().translationYBy(-translationY).setDuration(500)
            translationY *= -1
            // Adding a copy of index 1 at the front gives [b, a, b], and removing index 2 leaves
            // [b, a].
            walletAccountList.add(0, walletAccountList[1])
            walletAccountList.removeAt(2)
            if (selectedFromAccountPosition == 1) {
                initAccountShow(false, accounts[0])
            }
            showCoinTypeAndFee()
        } catch (e: Exception) {
            Timber.e(e.message)
        }
    }

    /**
     *  Loads the selectable accounts from resources.
     */
    private fun getAccountFlags() {
        // add the account list
        // MARK: These positions are fixed and must match the ARRAY `accounts`
        val indexLis = listOf(0,3,4)
        val accountList = resources.getStringArray(R.array.accounts).toList()
        accounts.clear()
        var index = 0
        // Keeps only resource entries 0, 3 and 4, in order, so accounts positions 0, 1 and 2 map
        // to those entries and match getTransferCoinFlag.
        for (item in accountList) {
            if (indexLis.contains(index)){
                accounts.add(item)
            }
            index++
        }
        initViewByList()
        // Shows a zero balance for the default coin until the first availBalance value arrives.
        asset_transfer_wallet_balance_tv.text = getString(
            R.string.labelTransferInternalBalance,
            "0",
            defaultCoinType
        )
    }

    /**
     * 初始赋值view列表
     */
    private fun initViewByList() {
        walletAccountList.clear()
        walletAccountList.add(asset_transfer_wallet_from_tv)
        walletAccountList.add(asset_transfer_wallet_to_tv)
        walletAccountList[0].text = accounts[selectedFromAccountPosition]
        walletAccountList[1].text = accounts[selectedToAccountPosition]
    }

    /**
     *  Init the top account.
     */
    private fun initFromSourceByExtra() {

        // A missing or non-matching extra falls back to WALLET, which pairs position 0 with 1.
        val transferAccountType = intent.getSerializableExtra(EXTRA_SOURCE) as? TransferAccountType
            ?: TransferAccountType.WALLET
        when (transferAccountType) {
            TransferAccountType.FIAT -> {
                transferSourcePair(2, 0)
            }
            TransferAccountType.WALLET -> {
                transferSourcePair(0, 1)
            }
            TransferAccountType.PERPETUAL -> {
                transferSourcePair(1, 0)
            }
            else -> {
                transferSourcePair(1, 0)
            }
        }
    }

    private fun transferSourcePair(from: Int, to: Int) {
        selectedFromAccountPosition = from
        selectedToAccountPosition = to
    }

    private fun getAvailAsset(coinType: String, source: String) {
        viewModel.getAvailAsset(coinType, source)
    }


    /**
     * isFrom 是否是前面一个从某账户-》某账户的 from ,false -> to
     */
    private fun initAccountFlags(isFrom:Boolean): ArrayList<String> {
        // Builds the dialog choices by dropping the account already chosen on the same side. For
        // isFrom false, the list is narrowed further when the from position is 1.
        val list = arrayListOf<String>()

        accounts.forEach {
            if (isFrom){
                if(accounts[selectedFromAccountPosition] != it){
                    list.add(it)
                }
            }else{
                if(accounts[selectedToAccountPosition] != it){
                    list.add(it)
                }
            }
        }
        // from position 1 only the first account can be the target
        if (!isFrom && selectedFromAccountPosition == 1) {
            // Example: with accounts [A, B, C], from at 1 and to at 0, dropping A gives [B, C],
            // which is then replaced by [A].
            if (list.size > 1) {
                list.clear()
                list.add(accounts[0])
            }
        }
        return list
    }

    /**
     *  Get the account list and show the corresponding dialog.
     */
    private fun getAccountListAndShowDialog(firstItem: Boolean) {
        // Rebuilds the choice list on every tap, so the dialog reflects the selections current at
        // that moment.
        walletChooseDialog = null
        currentChooseList = initAccountFlags(firstItem)
        walletChooseDialog = SingleChoiceDialog.newInstance(
            "",
            currentChooseList,
            object : SingleChoiceDialog.OnSelectedListener {
                override fun selected(position: Int) {
                    // The position refers to currentChooseList, not accounts, so the name is
                    // looked up here before initAccountShow resolves its index.
                    val account: String = currentChooseList[position]
                    initAccountShow(firstItem, account)
                }
            })
        walletChooseDialog?.show(supportFragmentManager)
    }


    /**
     *  Init the show of account list.
     */
    private fun initAccountShow(
        isFrom: Boolean,
        account: String
    ) {
        // Sets one side, then checks it against the other side's choice list and re-picks the
        // other side if it is excluded. Trace with [A, B, C], from 0 and to 2, when B is picked as
        // from: the to-list [A, B] narrows to [A], B is not in it, so to becomes A. The recursive
        // call finds A among the from-choices [A, C] and stops. The balance is fetched once per
        // call, so twice here.
        if (isFrom) {
            walletAccountList[0].text = account
            selectedFromAccountPosition = accounts.indexOf(account)
            //更新选择列表
            val listFlag = initAccountFlags(false)
            // The empty branch is the accepted case; only a mismatch triggers the other side's
            // re-selection.
            if (listFlag.contains(account)) {
            } else {
                initAccountShow(false, listFlag[0])
            }
            showCoinTypeAndFee()

        } else {
            walletAccountList[1].text = account
            selectedToAccountPosition = accounts.indexOf(account)
            //更新选择列表
            val listFlag = initAccountFlags(true)
            if (listFlag.contains(account)) {
            } else {
                initAccountShow(true, listFlag[0])
            }
            showCoinTypeAndFee()
        }
    }

    private fun initTextAllCoins() {
        asset_transfer_wallet_all_tv.setOnClickListener {
            // Places the cursor after the inserted balance.
            asset_transfer_wallet_amount_et.setText(currentCoinBalance)
            asset_transfer_wallet_amount_et.setSelection(currentCoinBalance.length)
        }
    }

    /**
     *  Data observer for transaction result.
     */
    private fun transactionResultObserve() {
        viewModel.isLoading.observe(this,
            Observer {
            })


        viewModel.isTransferDone.observe(this,
            Observer { it ->
                progressDismis()
                // The progress shown by transfer is dismissed for both results; only true shows
                // the success toast and refreshes the balance.
                if (it) {
                    toast(R.string.labelTransferInternalWalletSuccessfull)
                    showCoinTypeAndFee()
                    // Resetting to false keeps a later redelivery of the LiveData value from
                    // repeating the toast and navigation.
                    viewModel.isTransferDone.value = false
                    // The detail screen opens only when the view model has a success id.
                    viewModel.transferSuccessId?.run {
                        toAssetTransferDetail(this)
                    }
                }
            })
    }

    /**
     *  Data observer for the available balance.
     */
    private fun balanceAvailObserve() {
        viewModel.availBalance.observe(this,
            Observer { balance ->
                currentCoinBalance = if (balance.isNullOrEmpty()) "0" else formatDecimalNoComma(balance,4)
                // Each balance update clears any amount typed against the previous account's
                // balance.
                asset_transfer_wallet_amount_et.text.clear()
                asset_transfer_wallet_balance_tv.text = getString(
                    R.string.labelTransferInternalBalance,
                    currentCoinBalance,
                    defaultCoinType
                )
                // The 4-decimal limit and the balance are read when the text changes, so the
                // latest currentCoinBalance is passed each time.
                asset_transfer_wallet_amount_et.afterTextChanged {
                    limitInputDecimals(asset_transfer_wallet_amount_et, 4, currentCoinBalance) { num ->
                    }
                }
            })
    }

    private fun showCoinTypeAndFee() {
        // The coin stays defaultCoinType; only the from account's flag changes the query.
        getAvailAsset(defaultCoinType, getTransferCoinFlag(selectedFromAccountPosition))
    }



    private fun buttonOkay() {
        val amount = asset_transfer_wallet_amount_et.text.toString()

        // Checks run in order: same account, empty amount, amount above the raw availBalance
        // value, then non-positive amount. Unparsable text counts as 0.0, so "abc" passes the
        // balance check and is then rejected as not positive.
        when {
            selectedFromAccountPosition == selectedToAccountPosition -> {
                toast(getString(R.string.errorMessageSameAccounType))
            }
            amount.isEmpty() -> {
                toast(R.string.errorMessageEmptyTransferCoinNumbers)
            }
            (amount.toDoubleOrNull() ?: 0.0) > (viewModel.availBalance.value?.toDoubleOrNull() ?: 0.0) -> {
                toast(getString(R.string.errorMessageTransferCoinNumbersGreaterThanMax))
            }
            (amount.toDoubleOrNull() ?: 0.0) <= 0 -> {
                toast(R.string.errorMessageTransferCoinNumbersLessThanZero)
            }
            else -> {
                // The transfer starts only when the confirm dialog reports true; dismissing it
                // does nothing.
                GoSettingDialog.newInstance(
                    getString(R.string.labelConfirmToTransfer),
                    R.string.labelConfirm
                ) {
                    if (it) {
                        transfer(amount)
                    }
                }.show(supportFragmentManager)
            }
        }
    }

    private fun transfer(amount: String) {
        // The progress is dismissed by the isTransferDone observer.
        progressShow()
        viewModel.transferInternalConfirm(
            defaultCoinType,
            amount,
            getTransferCoinFlag(selectedFromAccountPosition),
            getTransferCoinFlag(selectedToAccountPosition)
        )
    }


    private fun toAssetTransferDetail(bid: String) {
        // The detail screen receives a bean whose only set field is the record id.
        val bean = AssetTransferRecordBean().apply {
            recordId = bid
        }
        val intent = Intent(NgdesApplication.instance, AssetFlowRecordsDetailActivity::class.java)
        intent.putExtra("EXTRA_DETAIL_TYPE", TransferType.TRANSFERWALLET)
        intent.putExtra("EXTRA_DETAIL_INFO", bean)
        startActivity(intent)
    }

    private fun getTransferCoinFlag(position: Int): String {
        // Positions 0 to 2 cover every entry in accounts; any other value maps to SPOT.
        return when (position) {
            0 -> {
                TransferAccountType.WALLET.flag
            }

            1 -> {
                TransferAccountType.PERPETUAL.flag
            }

            2 -> {
                TransferAccountType.FIAT.flag
            }

            else -> {
                TransferAccountType.SPOT.flag
            }
        }
    }

    override fun onResume() {
        // Also runs after onActivityResult when returning from the records screen, so that return
        // triggers two balance requests.
        super.onResume()
        // refresh the balance on every resume
        showCoinTypeAndFee()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes for any result code, because only the request code is checked.
        if (requestCode == CANCEL_RESULT_CODE) {
            showCoinTypeAndFee()
        }
    }
}
