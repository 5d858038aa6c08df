/*
 * Dialog for buying or selling against one OTC entrustment order, where the user enters either a
 * fiat sum or a coin quantity on one of two tabs. Each edit recomputes the other figure from the
 * order price and shows both in textViewTotal and textViewAmount, while the dialog's own
 * TextWatcher enables the trade button only for values inside the order's limits or volume.
 * Pressing trade checks those displayed figures against limitLower and limitUpper, then dismisses
 * the dialog and passes the order id, amount and total to tradeConfirm. When selling, the
 * available FIAT wallet asset is fetched from the view model first. View-model LiveData drive
 * toasts, progress dismissal and navigation to the order record detail.
 */
package com.zenbeto.ngdes.otc

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.base.BaseActivityHaveProgress
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.bean.EntrustmentInfoBean
import com.zenbeto.ngdes.experimental.afterTextChanged
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.limitInputDecimals
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.toast
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.android.synthetic.main.dialog_trade_fiat.*
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

/**
 * tradeConfirm receives the entrustment id as a Long, then the amount text, then the total text,
 * in that order, from tradeByAmount.
 */
class FiatTradeDialog (
    private val tradeConfirm: (Long, String, String) -> Unit
) : BaseGravityDialog(), TextWatcher {

    /**
     * Always uses TAG_BUY_FIAT as the fragment tag, for buying and selling alike.
     */
    override fun show(manager: FragmentManager) = show(manager, TAG_BUY_FIAT)

    companion object {
        const val TAG_BUY_FIAT = "TAG_BUY_FIAT"

        const val ARGUMENT_ACTION = "ARGUMENT_ACTION"

        const val ACTION_BUY = 0

        const val ACTION_SELL = 1

        // 金额
        const val MODE_BY_MONEY: Int = 0
        // 数量
        const val MODE_BY_NUMBER: Int = 1

        // The action is stored in the arguments Bundle and read back in onCreate, while the order
        // is assigned straight to the field.
        fun getInstance(action:Int, order: EntrustmentInfoBean, tradeConfirm: (Long, String, String) -> Unit) =
            FiatTradeDialog(tradeConfirm).let {
                it.arguments = Bundle().also { bundle ->
                    bundle.putInt(ARGUMENT_ACTION, action)
                }
                it.order = order
                it
            }
    }

    private val fiatTradeViewModel by lazy {
        ViewModelProviders.of(this).get(FiatTradeViewModel::class.java)
    }

    /**
     * Chooses which validator checkForm runs. It is switched only by toggleEdit.
     */
    private var mode: Int = MODE_BY_MONEY

    var order : EntrustmentInfoBean? = null

    private var action : Int = ACTION_BUY

    /**
     * Mirrors mode for afterTextChanged: true means the money rule (within limits) applies, and
     * false means the amount rule (above zero, up to volume) applies.
     */
    private var isPriceSelect: Boolean = true

    /**
     * One-shot flag set by the money "all" button. It makes the next editMoney change derive the
     * amount from getBuyAllAmount, and that listener then resets it to false.
     */
    var isSelectMoneyAll = false

    /**
     * Placeholders shown whenever input is empty, zero, negative or unparsable. They use two
     * decimals for money and four for coin amounts.
     */
    internal val defaultMoney = "0.00"

    internal val defaultAmount = "0.0000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 for a missing key, which equals ACTION_BUY, so the elvis only matters
        // when there are no arguments at all.
        action = arguments?.getInt(ARGUMENT_ACTION) ?: ACTION_BUY
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_trade_fiat, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first tab is selected before its listener is added, and both edit listeners are
        // attached before the button and observers. Input typed later is therefore always routed
        // through the full chain.
        initTabLayout()
        initActionText()
        initOrderData()
        inifButtonTradeAndEditText()
        subscribeButtonCancel()
        subscribeEditMoney()
        subscribeEditAmount()
        subscribeButtonTrade()
        subscribeTradeMessage()
        subscribeTradeMessageResId()
        subscribeTradeState()
        subscribeAssetData()
    }

    private fun initOrderData(){
        order?.let {
            textViewCoinType.text = it.coinType
            textViewCurrency.text = it.legalCurrency
            textViewCoinTypeAmount.text = it.coinType
        }
    }

    private fun initAssetData(){
        fiatTradeViewModel.getWalletAccountData(TransferAccountType.FIAT.flag)
    }

    private fun subscribeAssetData(){
        fiatTradeViewModel.availOtcAsset.observe(this, Observer { asset ->
            val amount_sell = textViewAmount.text.toString().trim()
            val sell = BigDecimal(amount_sell)
            // The available asset is cut to four decimals so it is compared at the same scale as
            // the displayed amount.
            val avail = formatDecimalNoComma(asset, 4)
            if (sell > BigDecimal(avail)){
                toast(getString(R.string.labelCoinIsNotEnoughForSell))
            }else{
                checkForm()
            }
        })
    }

    private fun inifButtonTradeAndEditText(){
        editMoney.addTextChangedListener(this)
        editAmount.addTextChangedListener(this)
        // The button starts disabled and only afterTextChanged or a false isDone turns it back on.
        buttonTrade.isEnabled = false
    }

    private fun initActionText() {
        if (action == ACTION_BUY){
            textViewTitle.setText(R.string.labelBuyFiat)
            tabLayoutStyle.getTabAt(0)?.let {
                it.text = getString(R.string.labelFiatBuyTurnover)
            }
            tabLayoutStyle.getTabAt(1)?.let {
                it.text = getString(R.string.labelFiatButAmount)
            }
            buttonTrade.setText(R.string.labelBuyFiat)
            fiat_buy_all_by_amount.setText(R.string.labelBuyAll)
            fiat_buy_all_by_money.setText(R.string.labelBuyAll)
            editMoney.setHint(R.string.labelFiatEmptyTurnover)
            editAmount.setHint(R.string.labelFiatEmptyAmount)
        }else{
            textViewTitle.setText(R.string.labelSellFiat)
            tabLayoutStyle.getTabAt(0)?.let {
                it.text = getString(R.string.labelFiatSellTurnover)
            }
            tabLayoutStyle.getTabAt(1)?.let {
                it.text = getString(R.string.labelFiatSellAmount)
            }
            buttonTrade.setText(R.string.labelSellFiat)
            fiat_buy_all_by_amount.setText(R.string.labelSellAll)
            fiat_buy_all_by_money.setText(R.string.labelSellAll)
            editMoney.setHint(R.string.labelFiatEmptySoldTurnover)
            editAmount.setHint(R.string.labelFiatEmptySoldAmount)
        }
        // Price and both limits are shown with two decimals, with the limits joined as a "lower -
        // upper" range.
        textViewPrice.text = getString(R.string.labelHowManyCNY, formatDecimalNoComma(order?.price.toString(), 2))
        textViewLimitedPrice.text = getString(R.string.labelHowManyCNY, formatDecimalNoComma(order?.limitLower.toString(), 2)) + " - " +
                getString(R.string.labelHowManyCNY, formatDecimalNoComma(order?.limitUpper.toString(), 2))
    }

    /**
     * This watcher is registered on both editMoney and editAmount, so s is whichever field
     * changed. It checks the raw typed value, not the computed displays. Example: with limits
     * 100–500 on the money tab, 50 disables the button and 200 enables it. Empty text, unparsable
     * text or a null limit or volume (the NullPointerException from !! is caught) leaves the
     * button disabled.
     */
    override fun afterTextChanged(s: Editable?) {
       try {
           if (s.toString().isEmpty()){
               buttonTrade.isEnabled = false
           }else{
               order?.let {
                   val price = s.toString().toDouble()
                   if (isPriceSelect){
                       buttonTrade.isEnabled = price >= it.limitLower!! && price <= it.limitUpper!!
                   }else{
                       buttonTrade.isEnabled = price > 0 && price <= it.volume!!
                   }
               }
           }
       }catch (e: Exception){
           buttonTrade.isEnabled = false
       }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    private fun subscribeTradeMessageResId(){
        fiatTradeViewModel.resourceId.observe(this, Observer {
            // -1 means no message to show.
            if (it == -1){
                return@Observer
            }else{
                toast(it)
            }
        })
    }

    private fun subscribeTradeMessage(){
        fiatTradeViewModel.message.observe(this, Observer {
            if(it == null){
                return@Observer
            } else {
                toast(it)
            }
        })
    }

    private fun subscribeTradeState(){
        fiatTradeViewModel.isLoading.observe(this, Observer { isLoading ->
            if (!isLoading) (activity as? BaseActivityHaveProgress)?.progressDismis()
        })
        fiatTradeViewModel.isDone.observe(this, Observer { isDone ->
            if (isDone){
                dismiss()
                fiatTradeViewModel.orderIdData.value?.let{
                    toRecordDetail(it)
                }
                // The consumed id is cleared so a later true isDone does not open the same record
                // again.
                fiatTradeViewModel.orderIdData.value = null
            }else {
                // A false isDone re-enables the button that checkForm disabled, but only if a
                // positive amount is displayed.
                if (textViewAmount.text.toString().trim().toDouble() > 0)
                    buttonTrade.isEnabled = true
            }
        })
    }

    private fun toRecordDetail(orderId: Long){
        val intent = Intent(activity,FiatOrderRecordDetailActivity::class.java)
        intent.putExtra("EXTRA_ORDER_ID",orderId)
        startActivity(intent)
    }

    private fun subscribeButtonTrade(){
        buttonTrade.onTap {
            // Selling first requests the wallet balance, and subscribeAssetData continues to
            // checkForm once availOtcAsset arrives. Buying validates immediately.
            if (action != ACTION_BUY)initAssetData() else checkForm()
        }
        order?.let {
            fiat_buy_all_by_amount.onClick {
                editAmount.setText(getBuyAllAmount())
                // The cursor is moved to the end of the inserted text.
                editAmount.text?.let {
                    editAmount.setSelection(it.length)
                }
            }
            fiat_buy_all_by_money.onClick {
                // The flag must be set before setText, because setText fires the editMoney
                // listener that reads it.
                isSelectMoneyAll = true
                editMoney.setText(getBuyAllMoney())
                editMoney.text?.let {
                    editMoney.setSelection(it.length)
                }
            }
        }
    }

    /**
     * Takes the smaller of the whole order's value and the upper limit, formatted to two places,
     * rounding UP when buying. Example: volume 10, price 7.5 and limitUpper 50 give min(75, 50) =
     * "50.00".
     */
    private fun getBuyAllMoney():String{
        return if (action != ACTION_BUY){
            formatDecimalNoComma(minOf(order!!.volume!! * order!!.price!!, order!!.limitUpper!!).toString(), 2)
        }else{
            formatDecimalNoComma(minOf(order!!.volume!!.times(order!!.price!!), order!!.limitUpper!!).toString(), 2, RoundingMode.UP)
        }
    }

    /**
     * Takes the smaller of the order volume and the quantity the upper limit buys at this price,
     * formatted to four places. Both branches compute the same minimum. Example: limitUpper 50,
     * price 7.5 and volume 10 give 6.6666… against 10.
     */
    internal fun getBuyAllAmount():String{
        return if (action != ACTION_BUY){
             formatDecimalNoComma(minOf(order!!.volume!!, order!!.limitUpper!!/order!!.price!!).toString(), 4)
        }else{
             formatDecimalNoComma(minOf(order!!.limitUpper!!/order!!.price!!, order!!.volume!!).toString(), 4)
        }
    }

    /**
     * Validates the displayed total and amount, not the raw edits. The button is disabled up front
     * and stays off until a false isDone or a new edit re-enables it.
     */
    private fun checkForm(){
        order?.let {
            val limitLower = BigDecimal(order!!.limitLower.toString())
            val limitUpper = BigDecimal(order!!.limitUpper.toString())
            val price = order!!.price.toString()
            buttonTrade.isEnabled = false
            when(mode){
                MODE_BY_MONEY ->
                    checkMoneyForm(
                    textViewAmount.text.toString().trim(),
                    textViewTotal.text.toString().trim(),
                    price,
                    limitLower,
                    limitUpper
                )
                MODE_BY_NUMBER ->
                    checkAmountForm(
                        textViewAmount.text.toString().trim(),
                        textViewTotal.text.toString().trim(),
                        price,
                        limitLower,
                        limitUpper
                    )
            }
        }
    }

    /**
     * Branches are tried in order, so a zero total that is also below min reports the minimum
     * message. Only a total inside [min, max] and not zero proceeds to the trade.
     */
    private fun checkMoneyForm(number:String, money:String, price:String, min:BigDecimal,max:BigDecimal){
        when{
            BigDecimal(money) < min -> toast(getString(R.string.labelFiatLessThanMin))
            BigDecimal(money) > max -> toast(getString(R.string.labelFiatGreatThanMax))
            BigDecimal(money).compareTo(BigDecimal.ZERO) == 0 -> toast(getString(R.string.labelFiatMustGreatThanZero))
            else -> tradeByAmount(number, money)
        }
    }

    /**
     * Converts the coin amount to money (amount × price) before comparing it with the fiat limits.
     * Example: 2 coins at 7.5 give 15, which is rejected if min is 100.
     */
    private fun checkAmountForm(number:String, money:String, price:String, min:BigDecimal,max:BigDecimal){
        when{
            BigDecimal(number).multiply(BigDecimal(price)) < min
            -> toast(getString(R.string.labelFiatLessThanMinAmount))
            BigDecimal(number).multiply(BigDecimal(price)) > max
            -> toast(getString(R.string.labelFiatGreatThanMaxAmount))
            BigDecimal(number).compareTo(BigDecimal.ZERO) == 0
            -> toast(getString(R.string.labelFiatAmountMustGreatThanZero))
            else -> tradeByAmount(number, money)
        }
    }

    /**
     * The dialog is dismissed before the callback runs, and the entrustment id is converted to
     * Long for it.
     */
    private fun tradeByAmount(amount:String, total:String){
        order?.let {
            val orderId: Long = it.entrustmentId.toLong()
            dismiss()
            tradeConfirm(orderId,amount,total)
        }
    }

    private fun subscribeEditMoney(){
        editMoney.afterTextChanged {
            val money = editMoney.text.toString().trim()
            // With no input or no order, both displays fall back to their defaults without any
            // parsing.
            if (money.isEmpty() || order == null){
                textViewTotal.text = defaultMoney
                textViewAmount.text = defaultAmount
            } else {
                if (isSelectMoneyAll){
                    try {
                        textViewTotal.text = formatDecimalNoComma(money, 2)
                        // The amount comes from the same cap used for the money, not from dividing
                        // the rounded total by the price.
                        textViewAmount.text = getBuyAllAmount()
                    } catch (e: Exception) {
                        textViewTotal.text = defaultMoney
                        textViewAmount.text = defaultAmount
                        editMoney.setText("")
                        editAmount.setText("")
                    }
                    isSelectMoneyAll = false
                }else{
                    // Ordinary typing goes through limitInputDecimals with two places, whose
                    // callback hands the value on to calcByMoney.
                    limitInputDecimals(editMoney, 2) {
                        calcByMoney(it)
                    }
                }
            }
        }
    }

    private fun subscribeEditAmount(){
        editAmount.afterTextChanged {
            // Amounts go through limitInputDecimals with four places before calcByAmount.
            limitInputDecimals(editAmount, 4) {
                calcByAmount(it)
            }
        }
    }

     /**
      * Shows the money as the total and money ÷ price as the amount, cut to eight digits with DOWN
      * and then formatted to four places. Example: money 100 at price 7.5 gives 13.33333333 before
      * formatting. Any parse failure resets both displays and clears both edits, and those cleared
      * edits fire their listeners again with empty text.
      */
     internal fun calcByMoney(money: String?) {
        try {
            if (money.isNullOrEmpty()){
                textViewTotal.text = defaultMoney
                textViewAmount.text = defaultAmount
            }else if (order == null){
                textViewTotal.text = defaultMoney
                textViewAmount.text = defaultAmount
            } else if (BigDecimal(money).compareTo(BigDecimal.ZERO) == 0 || BigDecimal(money).compareTo(BigDecimal.ZERO) < 0) {
                textViewTotal.text = defaultMoney
                textViewAmount.text = defaultAmount
            } else {
                textViewTotal.text = money
                val amount = BigDecimal(money).divide(
                    BigDecimal(order!!.price.toString()),
                    8,
                    RoundingMode.DOWN
                ).toString()
                textViewAmount.text = formatDecimalNoComma(amount, 4)
            }
        } catch (e: Exception) {
            textViewTotal.text = defaultMoney
            textViewAmount.text = defaultAmount
            editMoney.setText("")
            editAmount.setText("")
        }
    }

    /**
     * Multiplies amount by price, truncates the product to four places, then rounds to two places:
     * UP when buying and DOWN when selling. Example: 1.2345 × 7.5 = 9.25875, which truncates to
     * 9.2587 and shows 9.26 for a buy or 9.25 for a sell. Unparsable input resets the displays and
     * clears both edits.
     */
    internal fun calcByAmount(amount: String?) {
        try {
            if (amount.isNullOrEmpty()){
                textViewTotal.text = defaultMoney
                textViewAmount.text = defaultAmount
            }else if (order == null){
                textViewTotal.text = defaultMoney
                textViewAmount.text = defaultAmount
            } else if (BigDecimal(amount).compareTo(BigDecimal.ZERO) == 0 || BigDecimal(amount).compareTo(
                    BigDecimal.ZERO
                ) < 0
            ) {
                textViewTotal.text = defaultMoney
                textViewAmount.text = defaultAmount
            } else {
                textViewAmount.text = formatDecimalNoComma(amount, 4)
                val money = if (action == ACTION_BUY) {
                    formatDecimalNoComma(
                        BigDecimal(amount)
                        .multiply(BigDecimal(order!!.price.toString()))
                        .setScale(4, RoundingMode.DOWN).toString()
                        , 2
                        , RoundingMode.UP)
                }else{
                    formatDecimalNoComma(
                        BigDecimal(amount).multiply(BigDecimal(order!!.price.toString()))
                            .setScale(4, RoundingMode.DOWN).toString()
                        , 2
                        , RoundingMode.DOWN)
                }
                textViewTotal.text = money
            }
        } catch (e: Exception) {
            textViewTotal.text = defaultMoney
            textViewAmount.text = defaultAmount
            editMoney.setText("")
            editAmount.setText("")
        }
    }

    private fun initTabLayout(){
        // The listener is added only after this selection, so toggleEdit does not run for it. The
        // layout visibility is therefore set by hand here.
        tabLayoutStyle.selectTab(tabLayoutStyle.getTabAt(0))
        layoutTradeByMoney.visibility =  View.VISIBLE
        layoutTradeByAmount.visibility =  View.GONE
        subscribeTabLayoutStyle()
    }

    private fun subscribeTabLayoutStyle(){
        tabLayoutStyle.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
            override fun onTabSelected(tab: TabLayout.Tab?) {
                toggleEdit(tab)
            }
        })
    }

    /**
     * Position 0 is the money tab. A null tab or any other position selects amount mode. The
     * hidden tab's edit is cleared, focus is removed from both edits and the displays are reset,
     * so no figure carries over between modes.
     */
    private fun toggleEdit(tab: TabLayout.Tab?){
        if (tab != null && tab.position == 0){
            isPriceSelect = true
            layoutTradeByMoney.visibility =  View.VISIBLE
            layoutTradeByAmount.visibility =  View.GONE
            mode = MODE_BY_MONEY
            // Clearing the other edit runs afterTextChanged with empty text, which disables the
            // trade button.
            editAmount.setText("")
            UIUtil.hideKeyboard(activity,editMoney)
        }else{
            isPriceSelect = false
            layoutTradeByMoney.visibility =  View.GONE
            layoutTradeByAmount.visibility =  View.VISIBLE
            mode = MODE_BY_NUMBER
            editMoney.setText("")
            UIUtil.hideKeyboard(activity,editAmount)
        }
        editAmount.clearFocus()
        editMoney.clearFocus()
        textViewTotal.text = defaultMoney
        textViewAmount.text = defaultAmount
    }

    private fun getFocus(editText: EditText) {
        with(editText) {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            findFocus()
        }
    }

    private fun subscribeButtonCancel() = buttonCancel.onClick { dismiss() }

    /**
     * The framework re-creates fragments through a no-argument constructor. This one supplies a
     * tradeConfirm that does nothing.
     */
    constructor() : this(tradeConfirm = {_,_,_ ->})
}
