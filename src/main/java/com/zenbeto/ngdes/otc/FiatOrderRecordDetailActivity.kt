/*
 * Shows one fiat OTC order and lets the user act on it according to its status: pay, cancel,
 * release, appeal, cancel an appeal, copy fields, call the merchant and view a payment QR code.
 * The order id from the launching intent is sent to FiatOrderRecordDetailViewModel, and its detail
 * LiveData drives the screen. subscribeDetail normalizes the status, then showActionButtonByStatus
 * hides every button and section and shows only the ones for that status and trade direction.
 * Payment methods load separately for orders awaiting payment and come back through payments,
 * payment and isPaymentsLoaded. Pay and release first fetch account info through
 * AccountInfoViewModel, appeal cancellation goes through FiatAppealListViewModel, and a countdown
 * disposable held in a CompositeDisposable runs only while the status is "0".
 */
package com.zenbeto.ngdes.otc

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.FiatOrderDetailBean
import com.zenbeto.ngdes.bean.PaymentBean
import com.zenbeto.ngdes.dialogs.ConfirmOfTradeReleaseDialog
import com.zenbeto.ngdes.dialogs.confirm.BaseConfirmDialog
import com.zenbeto.ngdes.dialogs.confirm.CancelAppealConfirmDialog
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.MyQrCodeViewModel
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.interval
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.utils.toast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

/**
 * 交易记录的详情页
 */
class FiatOrderRecordDetailActivity : SkinBaseActivity() {
    
    companion object {
        /**
         * Intent extra key for the order id; the same key is reused when this screen starts
         * FiatAppealActivity.
         */
        const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"
    }
    
    
    /**
     * Read once from the intent in initOrderId. It stays null only when the intent itself is null;
     * a missing extra gives -1, which is still sent to the view model.
     */
    private var orderId: Long? = null
    var statusName: Int = 0
    /**
     * Handle of the running payment countdown. It is disposed before a new one starts and whenever
     * the order leaves status "0", and it is also added to compositeDisposable so onDestroy stops
     * it.
     */
    internal var countDownDisposable: Disposable? = null
    var qrCode: Bitmap? = null
    var status = ""
    /**
     * Fallback payee name for the payment rows, filled from merchantRealName by the layouts for
     * buy-direction orders; it stays empty until such a layout has run.
     */
    private var paymentReceiveName = ""
    /**
     * Coin label appended to the displayed volumes.
     */
    private val coinType = "USDT"
    override fun setLayout(): Int = R.layout.activity_fiat_order_record_detail
    
    /**
     * Activity-scoped view model, so it survives configuration changes; it is the source of
     * detail, payments, payment and the one-shot flags observed below.
     */
    internal val detailViewModel by lazy {
        ViewModelProviders.of(this).get(FiatOrderRecordDetailViewModel::class.java)
    }
    
    /**
     * Used only to cancel an appeal: it loads the order's appeal tickets and cancels one of them.
     */
    private val appealViewModel by lazy {
        ViewModelProviders.of(this).get(FiatAppealListViewModel::class.java)
    }
    
    /**
     * Fetched before paying or releasing; its accountInfoSuccessUpdate result is handled by
     * AccountLoadedObserver.
     */
    private val accountViewModel by lazy {
        ViewModelProviders.of(this).get(AccountInfoViewModel::class.java)
    }
    
    /**
     * Collects the countdown disposables so onDestroy can stop them; clear leaves the container
     * usable.
     */
    private val compositeDisposable = CompositeDisposable()
    
    override fun onResume() {
        super.onResume()
        // Reloads the detail each time the screen comes to the front, so a state changed in
        // FiatAppealActivity or elsewhere shows on return.
        getOrderDetail()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }
    
    /**
     * Wires every observer and click handler. initOrderId must run first because refresh and
     * payment loading read orderId. The observers are bound to this activity, so LiveData stops
     * delivering to them once it is destroyed.
     */
    override fun init() {
        initOrderId()
        subscribeImageViewBack()
        subscribeSwipeRefreshLayout()
        subscribeDetailViewModel()
        subscribeAccountViewModel()
        subscribeDetail()
        subscribeButtonBack()
        subscribeButtonCancel()
        subscribeButtonConfirmPaid()
        subscribeRefreshDetail()
        subscribePayment()
        subscribeButtonAppealBuy()
        subscribeButtonCancelAppealBuy()
        subscribeButtonAppealSell()
        subscribeButtonRelease()
        subscribeAppealCancelList()
        subscribeResourceId()
    }
    
    /**
     * Release does not act directly: it first fetches account info, and the flow continues when
     * accountInfoSuccessUpdate is observed.
     */
    private fun subscribeButtonRelease() {
        findViewById<Button>(R.id.buttonRelease).onClick {
            accountViewModel.fetchAccountInfo()
        }
    }
    
    private fun subscribeButtonAppealBuy() {
        findViewById<Button>(R.id.buttonAppealBuy).onClick {
            appeal()
        }
    }
    
    private fun subscribeButtonCancelAppealBuy() {
        findViewById<Button>(R.id.buttonCancelAppeal).onClick {
            cancelAppeal()
        }
    }
    
    private fun subscribeButtonAppealSell() {
        findViewById<Button>(R.id.buttonAppealSell).onClick {
            appeal()
        }
    }
    
    /**
     * Opens the appeal form for the loaded order. otcOrderId comes from the current detail, so it
     * is null if the detail has not arrived yet. It is passed under this screen's EXTRA_ORDER_ID
     * key.
     */
    private fun appeal() {
        val orderId = detailViewModel.detail.value?.otcOrderId
        
        startActivity(Intent(this, FiatAppealActivity::class.java).apply {
            putExtra(EXTRA_ORDER_ID, orderId)
        })
    }
    
    /**
     * Cancelling an appeal takes two steps. After the user confirms, the order's appeal list is
     * queried, and the cancel itself happens in the isLoaded observer in
     * subscribeAppealCancelList.
     */
    private fun cancelAppeal() {
        val message = getString(R.string.labelMessageCancelAppeal)
        val cancelText = getString(R.string.labelCancelAppeal)
        
        CancelAppealConfirmDialog.instance(message, object : BaseConfirmDialog.ConfirmListener {
            override fun confirm() {
                // Nothing happens when the detail has not loaded yet.
                val orderId = detailViewModel.detail.value?.otcOrderId ?: return
                appealViewModel.queryAppealList(orderId)
            }
            
            override fun cancel() {}
        }, cancelText).show(supportFragmentManager)
    }
    
    private fun cancelAppealById(ticketid: Long) {
        appealViewModel.cancelTicket(ticketid)
    }
    
    /**
     * When the appeal list arrives, the last ticket that is not yet cancelled gets cancelled. If
     * the list is empty or every ticket is already cancelled, nothing is sent. For example,
     * tickets [A cancelled, B open, C cancelled] cancel B.
     */
    private fun subscribeAppealCancelList() {
        appealViewModel.isLoaded.observe(this, Observer {
            appealViewModel.dataSource.lastOrNull { !it.cancelled }?.let {
                cancelAppealById(it.ticketId)
            }
        })
    }
    
    private fun subscribeResourceId() {
        appealViewModel.resourceId.observe(this, Observer {
            // -1 means no result. Any other value is a message resource from the cancel; after it
            // the cancel button is hidden and the detail reloaded so the status leaves "6".
            if (it != -1) {
                toast(it)
                findViewById<Button>(R.id.buttonCancelAppeal).visibility = View.GONE
                detailViewModel.refreshOrderRecordDetail()
            }
        })
    }
    
    private val myQrCodeViewModel by lazy {
        ViewModelProviders.of(this).get(MyQrCodeViewModel::class.java)
    }
    
    private fun subscribePayment() {
        // Pairs with progressShow in subscribeTextViewShowQRCode: any emission ends the spinner,
        // and only a non-null bitmap opens the QR dialog. The bitmap is also kept in qrCode.
        myQrCodeViewModel.bitmapLiveData.observe(this, Observer {
            qrCode = it
            progressDismis()
            if (it != null){
                FiatOrderRecordShowQrCodeDialog.getInstance(it).show(supportFragmentManager)
            }
        })
        
        // Runs whenever the selected payment method changes, whether from loading or from
        // choosePayment, and redraws the payee rows for that method.
        detailViewModel.payment.observe(this, Observer { payment ->
            if (payment == null) return@Observer
            
            subscribeTextViewPaymentName()
            // A null payment name falls back to the merchant's real name saved by the status
            // layouts.
            subscribeTextViewSellerName(payment.name ?: paymentReceiveName)
            subscribeTextViewSellerAccount(payment.account)
            
            detailViewModel.payment.value
            // The QR row is hidden for bank cards (type "0") and when the payment has no detail to
            // encode.
            findViewById<LinearLayout>(R.id.layoutQRCode).visibility =
                    if (payment.detail.isNullOrEmpty() || payment.paymentType == "0") View.GONE else View.VISIBLE
            subscribeTextViewShowQRCode()
            
            // With no payment type, the icons, account title and names keep their earlier values.
            payment.paymentType?.let {
                setPaymentType(it)
                findViewById<TextView>(R.id.textViewPaymentName).text = getPaymentName(payment)
                findViewById<TextView>(R.id.payment_type_seller_name_tv).text = getPaymentName(payment)
            }
        })
    }
    
    /**
     * Type "0" labels the account row as a bank card; any other type labels it as a recipient
     * account. getText keeps any styling in the string resource.
     */
    private fun setPaymentType(it: String) {
        findViewById<ImageView>(R.id.payment_type_ic_iv).setBackgroundResource(getPaymentIcon(it))
        findViewById<ImageView>(R.id.payment_type_seller_ic_iv).setBackgroundResource(getPaymentIcon(it))
        findViewById<TextView>(R.id.textViewSellerAccountTitle).text =getText(if (it == "0")R.string.labelBankCard else R.string.labelRecipientAccount)
    }
    
    private fun subscribeTextViewPaymentName() {
        // The method picker is active only while payments are loaded and the order has no status
        // or is still awaiting payment ("0"). In any later state the compound drawables are
        // cleared and the row only gets PaymentNamePlaceholderAction.
        if (detailViewModel.payments.isNotEmpty() &&
                (detailViewModel.detail.value?.status.isNullOrEmpty() || detailViewModel.detail.value?.status == "0")) {
            // The chooser is re-bound on each payment emission, so it always works on the current
            // payments list.
            findViewById<LinearLayout>(R.id.payment_type_layout).onClick(
                    PaymentNameChooseAction(
                            this
                    )
            )
        } else {
            findViewById<TextView>(R.id.textViewPaymentName).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            findViewById<LinearLayout>(R.id.payment_type_layout).onClick(PaymentNamePlaceholderAction)
        }
    }
    
    /**
     * Precondition: type must match an entry in payments, because first throws
     * NoSuchElementException otherwise. Setting payment.value re-runs the payment observer, which
     * redraws the rows.
     */
    internal fun choosePayment(type: String) {
        with(detailViewModel) {
            payment.value = payments.first { it.paymentType == type }
        }
    }
    
    /**
     * Requests a QR image only for non-bank methods that have a detail; the image comes back
     * through bitmapLiveData. Any exception thrown while starting the request is swallowed.
     */
    private fun subscribeTextViewShowQRCode() {
        findViewById<TextView>(R.id.textViewShowQrCode).onTap {
            detailViewModel.payment.value?.let { payment ->  // 显示二维码支付
                try {
                    val detail = payment.detail
                    if(detail != null){
                        if( payment.paymentType != null && payment.paymentType != "0" && detail != null) {
                            progressShow()
                            myQrCodeViewModel.getImage(this, detail)
                        }
                    }
                    
                } catch (e: Exception) {
                }
            }
        }
    }
    
    /**
     * A tap copies the account with the labelAccount clip label; a null account leaves both the
     * text and the clipboard untouched. This runs again on each payment change, so the listener
     * holds the current account.
     */
    private fun subscribeTextViewSellerAccount(account: String?) {
        findViewById<LinearLayout>(R.id.layoutSellerAccount).onClick {
            account?.let { copy(R.string.labelAccount, it) }
        }
        
        account?.let {
            findViewById<TextView>(R.id.textViewSellerAccount).text = it
        }
    }
    
    /**
     * A null name leaves both the text and the earlier click action in place.
     */
    private fun subscribeTextViewSellerName(name: String?) {
        if(name != null){
            findViewById<LinearLayout>(R.id.sellerNameLayout).onClick(CopySellerNameAction(name, this))
            findViewById<TextView>(R.id.textViewSellerName).text = name
        }
    }
    
    /**
     * Uses the server's paymentName when set, otherwise a label chosen by type. For example, type
     * "1" with a null paymentName gives the aliPay string. An unknown type with a null name falls
     * back to detail, which may itself be null.
     */
    private fun getPaymentName(payment: PaymentBean): CharSequence? {
        return when (payment.paymentType) {
            "2" -> {
                payment.paymentName ?: getString(R.string.labelWechatPay)
            }
            "1" -> {
                payment.paymentName ?: getString(R.string.aliPay)
            }
            else -> {
                payment.paymentName ?: payment.detail
            }
        }
    }
    
    /**
     * "2" and "1" get their wallet icons; anything else, including null and "0", gets the bank
     * card icon.
     */
    private fun getPaymentIcon(paymentType: String?): Int {
        return when (paymentType) {
            "2" -> {
                R.drawable.ic_wechat
            }
            "1" -> {
                R.drawable.ic_alipay
            }
            
            else -> {
                
                R.drawable.ic_bank_card
            }
        }
    }
    
    /**
     * needRefreshDetail is a one-shot trigger. It is reset to false before reloading, so LiveData
     * redelivering the last value to a new observer does not reload again.
     */
    private fun subscribeRefreshDetail() {
        detailViewModel.needRefreshDetail.observe(this, Observer {
            if (it) {
                detailViewModel.needRefreshDetail.value = false
                detailViewModel.refreshOrderRecordDetail()
            }
        })
    }
    
    /**
     * Cancellation goes through a warning dialog; nothing is cancelled in this handler.
     */
    private fun subscribeButtonCancel() {
        findViewById<Button>(R.id.buttonCancel).onClick {
            FiatOrderRecordCancelWarningDialog.getInstance().show(supportFragmentManager)
        }
    }
    
    private fun subscribeButtonConfirmPaid() {
        // Like release, confirming payment first fetches account info, and the flow continues when
        // accountInfoSuccessUpdate is observed.
        findViewById<Button>(R.id.buttonPay).onClick {
            accountViewModel.fetchAccountInfo()
        }
    }
    
    private fun subscribeButtonBack() {
        findViewById<Button>(R.id.buttonBack).onClick {
            onBackPressed()
        }
    }
    
    /**
     * Called for every detail emission, so the listener always holds the latest merchant number;
     * an empty or null number only shows a toast.
     */
    private fun subscribeImageViewPhone(merchantMobile: String?) {
        findViewById<ImageView>(R.id.imageViewPhone).onClick {
            if (merchantMobile.isNullOrEmpty()) {
                toast(R.string.labelMerchantMobileNotFound)
            } else {
                contractMerchant(merchantMobile)
            }
        }
    }
    
    /**
     * Delegates to detailViewModel.payOrder and does no checks of its own, so callers decide when
     * the user has confirmed.
     */
    internal fun confirmPay() {
        detailViewModel.payOrder()
    }
    
    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. A device without a dialer throws ActivityNotFoundException, which is ignored.
     */
    private fun contractMerchant(merchantMobile: String?) {
        val intent = Intent()
        intent.let {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.action = Intent.ACTION_DIAL
            it.data = Uri.parse("tel:$merchantMobile")
            try {
                startActivity(it)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
    
    /**
     * Each detail emission redraws the whole screen. The status is normalized first and written
     * back into the bean, so later readers such as subscribeTextViewPaymentName see the derived
     * value.
     */
    private fun subscribeDetail() {
        detailViewModel.detail.observe(this, Observer {
            if (it == null) return@Observer
            // A null status becomes "", and statuses other than "0" and "1" pass through
            // unchanged. A "0" or "1" becomes "6" (appealing) when the last process description
            // contains the appeal-submitted marker. For example, status "1" whose last step
            // reports the appeal goes to appealingLayout instead of the release layout.
            it.status = if (it.status.isNullOrEmpty() || (it.status != "1" && it.status != "0")) {
                it.status.orEmpty()
            } else {
                // last() needs processInfo to be non-empty whenever it is present.
                val processList = it.processInfo
                val processDesc: String? = processList?.last()?.processDesc
                if (processDesc.isNullOrEmpty()) {
                    it.status!!
                } else {
                    if (processDesc.contains("申诉提交成功")) "6" else it.status!!
                }
            }

            // The price line gets the RMB mark here; showDoneLayout and showCancelledLayoutNew
            // write the same line again.
            findViewById<TextView>(R.id.labelFiatTradePriceValueTv).text =
                    getString(R.string.RMBMark) + " " +
                    it.price.toString().formatDecimalNoComma(2)
            
            // The handlers bound below capture this emission's bean, so they are re-bound on every
            // emission.
            subscribeImageViewPhone(it.merchantMobile)
            findViewById<TextView>(R.id.textViewStatus).text = it.statusName
            findViewById<TextView>(R.id.textViewProcessInfo).text = it.processInfo?.last()?.processDesc
            initCountDownByStatus(it)
            initTradeTips(it)
            subscribeTextViewOrderNo(it)
            subscribeTextViewRefCode(it)
            showActionButtonByStatus(it)
            initDefaultData(it)
        })
    }

    /**
     * The order number and time are only overwritten when present, so a later emission that lacks
     * them keeps the earlier text.
     */
    private fun initDefaultData(detail: FiatOrderDetailBean) {
        if (detail.orderNo != null)
            findViewById<TextView>(R.id.textViewOrderNo).text = detail.orderNo
        if (detail.orderTime != null)
            findViewById<TextView>(R.id.textViewOrderTime).text = detail.orderTime
    }

    /**
     * 交易类型（0买入 1卖出）
     */
    private fun initTradeTips(detail: FiatOrderDetailBean) {
        // Any direction other than "0", including null, gets labelFiatTradeTipsNew.
        findViewById<TextView>(R.id.fiat_order_record_detail_tips_tv).text =
            getString(if (detail.tradeDirection == "0") 
                R.string.labelFiatTradeTips
            else R.string.labelFiatTradeTipsNew)
    }
    
    /**
     * Only status "0" keeps a timer; any other status stops it and also ends both loading
     * indicators.
     */
    private fun initCountDownByStatus(it: FiatOrderDetailBean?) {
        if (it?.status == "0") {    //待支付／待付款
            initCountDown(it)
        } else {
            progressDismis()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            countDownDisposable?.dispose()
        }
    }
    
    private fun initCountDown(it: FiatOrderDetailBean) {
        val expireSeconds = it.expireSeconds
        
        // The previous timer is disposed first, because each refresh of a pending order calls this
        // again and two timers would both update the tips.
        countDownDisposable?.dispose()
        // The LongRef gives InitCountDownAction a mutable holder that starts at expireSeconds.
        countDownDisposable = interval(0, 1, InitCountDownAction(this, it, Ref.LongRef().apply { element = expireSeconds }))
        countDownDisposable?.let {
            compositeDisposable.add(it)
        }
    }
    
    internal fun showCountDownTips(it: FiatOrderDetailBean, time: Long) {
        // time is in seconds left, split into whole minutes and remaining seconds: 125 gives "2"
        // and "5". Sellers also see the fiat turnover at 2 decimals and the coin volume at 4.
        val minute = (time / 60).toString() //分钟
        val second = (time % 60).toString() //秒
        findViewById<TextView>(R.id.textViewCountDownTips).text =
                if (it.tradeDirection == "0") //买入交易类型
                    getString(R.string.labelFiatCountDownTipsToBuyer, minute, second)
                else
                    getString(
                            R.string.labelFiatCountDownTipsToSeller,
                            minute,
                            second,
                            getString(
                                    R.string.labelHowManyCNY,
                                    it.turnover.toString().formatDecimalNoComma(2)
                            ),
                            getString(
                                    R.string.labelHowManyUSDT,
                                    it.volume.toString().formatDecimalNoComma(4)
                            )
                    )
    }
    
    private fun showActionButtonByStatus(it: FiatOrderDetailBean) {
        // Starts from everything hidden, so each status shows only its own views whatever an
        // earlier status revealed. Views outside hideAllActionButton and hideAllLayout, such as
        // buyerAndSellerLayout and paymentMethodLayout, keep their earlier visibility.
        hideAllActionButton()
        hideAllLayout()
        when (it.status) {
            "0" //待支付／待付款
            -> {
                showWaitingPayLayout(it)
            }
            
            "1" //待确认收款
            -> {
                showWaitingReleaseLayout(it)
            }
            
            "2" //已完成
            -> {
                showDoneLayout(it)
            }
            
            "9" //已取消
            -> {
                showCancelledLayoutNew(it)
            }

            "6" //申诉中
            -> {
                appealingLayout(it)
            }
            else -> {
                // Any status not listed above, including "" from a null status, uses this fallback
                // cancelled layout.
                showCancelledLayout(it)
            }
        }
    }
    
    /**
     * Both sides get the cancel-appeal button. Buyers see the payee payment section and the
     * amounts. Sellers see the buyer's name, which is copied on tap, and the seller payment row.
     */
    private fun appealingLayout(it: FiatOrderDetailBean){
        findViewById<Button>(R.id.buttonCancelAppeal).visibility = View.VISIBLE
        if (it.tradeDirection == "0") {
            findViewById<LinearLayout>(R.id.layoutPayment).visibility = View.VISIBLE
            it.merchantRealName?.let { paymentReceiveName = it }
            findViewById<LinearLayout>(R.id.layoutHighLightTurnover).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutTradeTitleAmount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewTitleAmount).text = " ${it.volume.toString().formatDecimalNoComma(4)}"
            findViewById<TextView>(R.id.fiat_order_record_detail_turnover_tv).text = getString(R.string.RMBMark) + it.turnover.toString().formatDecimalNoComma(2)
            findViewById<TextView>(R.id.fiat_order_record_detail_cointype).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fiat_order_record_detail_cointype).text = coinType.toString()
        } else {
            findViewById<LinearLayout>(R.id.layoutVerifyTips).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutTips).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutPayment).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutOrderPayments).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.payment_type_seller_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutOrderPaymentsIcons).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutBuyerInfo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.layoutBuyerInfoRealname).text = it.merchantRealName
            findViewById<LinearLayout>(R.id.layoutBuyerInfo).onClick {
                it.merchantRealName?.let { copy(R.string.buyerName, it) }
            }
            findViewById<LinearLayout>(R.id.layoutHighLightBalance).visibility = View.VISIBLE
            val balance = it.turnover
            findViewById<TextView>(R.id.textViewTradeAmountMoney).text = getString(R.string.RMBMark) + balance
            findViewById<LinearLayout>(R.id.layoutTradeAmount).visibility = View.VISIBLE
            val amount = it.volume
            findViewById<TextView>(R.id.fiat_order_record_detail_amount).text =
                    "${amount.toString().formatDecimalNoComma(4)} ${coinType ?: getString(R.string.labelUSDT)}"

        }
    }

    /**
     * An order awaiting payment also starts loading its payment methods, which fill the payment
     * rows and icons once they arrive. Buyers get the cancel and pay buttons plus the total to pay
     * under a relabelled title; sellers see the buyer info and one icon per accepted method.
     */
    private fun showWaitingPayLayout(it: FiatOrderDetailBean) {
        getOrderPayments()
        findViewById<LinearLayout>(R.id.layoutCountDownTips).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutTradeAmount).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutTips).visibility = View.VISIBLE
        if (it.tradeDirection == "0") {//买入交易类型
            findViewById<LinearLayout>(R.id.layoutTradeTitleAmount).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonCancel).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonPay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutPayment).visibility = View.VISIBLE
            it.merchantRealName?.let { paymentReceiveName = it }
            val amount = it.volume
            findViewById<TextView>(R.id.fiat_order_record_detail_amount).text =
                    "${amount.toString().formatDecimalNoComma(4)} ${coinType ?: getString(R.string.labelUSDT)}"
            // hideAllLayout sets this title back to labelFiatTradeAmount on the next redraw, so
            // other statuses do not show the to-pay wording.
            findViewById<TextView>(R.id.textViewTradeTitleAmountTitle).text = getString(R.string.labelBalanceToPay).toString()
            findViewById<TextView>(R.id.textViewTitleAmount).text =
                    getString(R.string.RMBMark) + it.turnover.toString().formatDecimalNoComma(2)
        } else { //卖出交易类型
            findViewById<LinearLayout>(R.id.layoutPayment).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutBuyerInfo).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutOrderPayments).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.payment_type_seller_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutOrderPaymentsIcons).visibility = View.VISIBLE
            findViewById<TextView>(R.id.layoutBuyerInfoRealname).text = it.merchantRealName
            findViewById<LinearLayout>(R.id.layoutBuyerInfo).onClick {
                it.merchantRealName?.let { copy(R.string.buyerName, it) }
            }
            
            findViewById<LinearLayout>(R.id.layoutHighLightBalance).visibility = View.VISIBLE
            val balance = it.turnover
            findViewById<TextView>(R.id.textViewTradeAmountMoney).text = getString(R.string.RMBMark) + balance
            
            val amount = it.volume
            findViewById<TextView>(R.id.fiat_order_record_detail_amount).text =
                    "${amount.toString().formatDecimalNoComma(4)} ${coinType ?: getString(R.string.labelUSDT)}"

        }
    }

    /**
     * Rebuilds the icon strip from payments; removeAllViews runs first so repeated loads do not
     * stack duplicate icons. Inflating with a null root drops the root's XML layout params, so the
     * container's defaults apply.
     */
    private fun loopRecipientType(){
        findViewById<LinearLayout>(R.id.layoutOrderPaymentsIcons).removeAllViews()
        detailViewModel.payments.forEach {
            val layout =
                    LayoutInflater.from(this).inflate(R.layout.view_payment_icon, null)
            layout.findViewById<ImageView>(R.id.payment_icon_iv)
                    .setBackgroundResource(getPaymentIcon(it.paymentType))
            findViewById<LinearLayout>(R.id.layoutOrderPaymentsIcons).addView(layout)
        }
    }
    
    /**
     * The buyer may cancel or appeal, and the tips shown above are hidden again for buyers. The
     * seller may appeal or release and sees the buyer info and the verify tips.
     */
    private fun showWaitingReleaseLayout(it: FiatOrderDetailBean) {
        findViewById<LinearLayout>(R.id.layoutTips).visibility = View.VISIBLE
        findViewById<Button>(R.id.buttonCancel).visibility = View.GONE
        
        findViewById<TextView>(R.id.textViewPaymentName).onClick(ShowWaitingReleaseLayoutAction)
        
        if (it.tradeDirection == "0") {//买入交易类型
            findViewById<LinearLayout>(R.id.layoutPayment).visibility = View.VISIBLE
            it.merchantRealName?.let { paymentReceiveName = it }
            findViewById<LinearLayout>(R.id.layoutTips).visibility = View.GONE
            findViewById<Button>(R.id.buttonCancel).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonAppealBuy).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutHighLightTurnover).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fiat_order_record_detail_turnover_tv).text =
                    getString(R.string.RMBMark) + it.turnover.toString().formatDecimalNoComma(2)
            findViewById<LinearLayout>(R.id.layoutTradeTitleAmount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewTitleAmount).text = "${it.volume.toString().formatDecimalNoComma(4)}"
            findViewById<TextView>(R.id.fiat_order_record_detail_cointype).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fiat_order_record_detail_cointype).text = coinType.toString()
        } else { //卖出交易类型
            findViewById<LinearLayout>(R.id.layoutPayment).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutBuyerInfo).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutOrderPayments).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.payment_type_seller_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutOrderPaymentsIcons).visibility = View.GONE
            findViewById<TextView>(R.id.layoutBuyerInfoRealname).text = it.merchantRealName
            findViewById<LinearLayout>(R.id.layoutBuyerInfo).onClick {
                it.merchantRealName?.let { copy(R.string.buyerName, it) }
            }

            findViewById<LinearLayout>(R.id.layoutTradeAmount).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonAppealSell).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonRelease).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutHighLightBalance).visibility = View.VISIBLE
            val balance = it.turnover
            findViewById<TextView>(R.id.textViewTradeAmountMoney).text = getString(R.string.RMBMark) + balance
            findViewById<LinearLayout>(R.id.layoutVerifyTips).visibility = View.VISIBLE
            val amount = it.volume
            findViewById<TextView>(R.id.fiat_order_record_detail_amount).text =
                    "${amount.toString().formatDecimalNoComma(4)} ${coinType ?: getString(R.string.labelUSDT)}"
        }
        
    }
    
    /**
     * Buyers see the price, turnover and volume. Sellers see the amounts, the counterparty name
     * with copy on tap, and the payment method used when the bean carries one.
     */
    private fun showDoneLayout(it: FiatOrderDetailBean) {
        if (it.tradeDirection == "0") {//买入交易类型   交易已完成   买入的fiat_order_record_detail_turnover_tv有数据
            findViewById<LinearLayout>(R.id.layoutHighLightTurnover).visibility = View.VISIBLE
            findViewById<TextView>(R.id.labelFiatTradePriceValueTv).text =
                    getString(R.string.RMBMark) + " " +
                    it.price.toString().formatDecimalNoComma(2)
            findViewById<TextView>(R.id.fiat_order_record_detail_turnover_tv).text =
                    getString(R.string.RMBMark) + " " +
                    it.turnover.toString().formatDecimalNoComma(2)
            findViewById<LinearLayout>(R.id.layoutTradeTitleAmount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewTitleAmount).text =
                    it.volume.toString().formatDecimalNoComma(4)
            findViewById<TextView>(R.id.fiat_order_record_detail_cointype).text = coinType.toString()
            findViewById<TextView>(R.id.fiat_order_record_detail_cointype).visibility = View.VISIBLE
        } else { //卖出交易类型
            findViewById<LinearLayout>(R.id.layoutTradeAmount).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutHighLightBalance).visibility = View.VISIBLE
            val balance = it.turnover
            findViewById<TextView>(R.id.textViewTradeAmountMoney).text = getString(R.string.RMBMark) + balance

            findViewById<TextView>(R.id.identification).text = getString(R.string.buyerName)

            val amount = it.volume
            findViewById<TextView>(R.id.fiat_order_record_detail_amount).text =
                    "${amount.toString().formatDecimalNoComma(4)} ${coinType ?: getString(R.string.labelUSDT)}"

            findViewById<LinearLayout>(R.id.buyerAndSellerLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.buyerAndSellerLayout).onClick {
                // This branch is reached only for directions other than "0", so the clip label
                // here is sellerName.
                it.merchantRealName?.let { name ->
                    copy(
                        if (it.tradeDirection == "0") R.string.buyerName else R.string.sellerName,
                        name
                    )
                }
            }


            it.merchantRealName?.let {
                findViewById<TextView>(R.id.buyerOrSellerName).text = it
            }

            it.payment?.let { it ->
                if (it.paymentName.isNullOrEmpty().not() && it.paymentType.isNullOrEmpty().not()) {
                    findViewById<LinearLayout>(R.id.paymentMethodLayout).visibility = View.VISIBLE
                    setPaymentMethodName(it)
                }
            }
        }
    }
    
    /**
     * An unknown type sets the name but leaves the icon as it was.
     */
    private fun setPaymentMethodName(it: PaymentBean) {
        findViewById<TextView>(R.id.paymentMethodName).text = it.paymentName
        when (it.paymentType) {
            "0" -> findViewById<ImageView>(R.id.paymentMethodIcon).setBackgroundResource(R.drawable.ic_bank_card)
            "1" -> findViewById<ImageView>(R.id.paymentMethodIcon).setBackgroundResource(R.drawable.ic_alipay)
            "2" -> findViewById<ImageView>(R.id.paymentMethodIcon).setBackgroundResource(R.drawable.ic_wechat)
            else -> {
            }
        }
    }
    
    /**
     * Fallback layout for unlisted statuses, and the only layout that shows the back button and
     * layoutTradeBalance.
     */
    private fun showCancelledLayout(it: FiatOrderDetailBean) {
        findViewById<Button>(R.id.buttonBack).visibility = View.VISIBLE
        
        if (it.tradeDirection == "0") {//买入交易类型
            findViewById<LinearLayout>(R.id.layoutTradeAmount).visibility = View.VISIBLE
            val amount = it.volume
            findViewById<TextView>(R.id.fiat_order_record_detail_amount).text =
                    "${amount.toString().formatDecimalNoComma(4)} ${coinType ?: getString(R.string.labelUSDT)}"
            findViewById<LinearLayout>(R.id.layoutTradeBalance).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutTips).visibility = View.VISIBLE
        } else { //卖出交易类型
            findViewById<LinearLayout>(R.id.layoutHighLightBalance).visibility = View.VISIBLE
            val balance = it.turnover
            findViewById<TextView>(R.id.textViewTradeAmountMoney).text = getString(R.string.RMBMark) + balance
            findViewById<LinearLayout>(R.id.layoutTradeAmount).visibility = View.VISIBLE
            val amount = it.volume
            findViewById<TextView>(R.id.fiat_order_record_detail_amount).text =
                    "${amount.toString().formatDecimalNoComma(4)} ${coinType ?: getString(R.string.labelUSDT)}"
        }
    }
    
    /**
     * Layout for status "9". It hides the back button and the tips, and for sellers it also fills
     * the price line and the buyerName label.
     */
    private fun showCancelledLayoutNew(it: FiatOrderDetailBean) {
        findViewById<Button>(R.id.buttonBack).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutTips).visibility = View.GONE
        
        if (it.tradeDirection == "0") {//买入交易类型
            findViewById<LinearLayout>(R.id.layoutHighLightTurnover).visibility = View.VISIBLE
            findViewById<TextView>(R.id.labelFiatTradePriceValueTv).text =
                    getString(R.string.RMBMark) + " " +
                    it.price.toString().formatDecimalNoComma(2)
            findViewById<TextView>(R.id.fiat_order_record_detail_turnover_tv).text =
                    getString(R.string.RMBMark) + " " +
                    it.turnover.toString().formatDecimalNoComma(2)
            findViewById<LinearLayout>(R.id.layoutTradeTitleAmount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewTitleAmount).text =
                    it.volume.toString().formatDecimalNoComma(4)
            findViewById<TextView>(R.id.fiat_order_record_detail_cointype).text = coinType.toString()
            findViewById<TextView>(R.id.fiat_order_record_detail_cointype).visibility = View.VISIBLE
        } else { //卖出交易类型
            findViewById<LinearLayout>(R.id.layoutHighLightBalance).visibility = View.VISIBLE
            val balance = it.turnover
            findViewById<TextView>(R.id.textViewTradeAmountMoney).text = getString(R.string.RMBMark) + balance
            findViewById<LinearLayout>(R.id.layoutTradeAmount).visibility = View.VISIBLE
            val amount = it.volume
            findViewById<TextView>(R.id.fiat_order_record_detail_amount).text =
                    "${amount.toString().formatDecimalNoComma(4)} ${coinType ?: getString(R.string.labelUSDT)}"
            findViewById<TextView>(R.id.identification).text = getString(R.string.buyerName)
            findViewById<TextView>(R.id.labelFiatTradePriceValueTv).text =
                    getString(R.string.RMBMark) + " " +
                    it.price.toString().formatDecimalNoComma(2)
        }
    }
    
    /**
     * Covers every action button a status layout may reveal, so each redraw starts with all of
     * them gone.
     */
    private fun hideAllActionButton() {
        findViewById<Button>(R.id.buttonBack).visibility = View.GONE
        findViewById<Button>(R.id.buttonCancel).visibility = View.GONE
        findViewById<Button>(R.id.buttonPay).visibility = View.GONE
        findViewById<Button>(R.id.buttonAppealBuy).visibility = View.GONE
        findViewById<Button>(R.id.buttonAppealSell).visibility = View.GONE
        findViewById<Button>(R.id.buttonCancelAppeal).visibility = View.GONE
        findViewById<Button>(R.id.buttonRelease).visibility = View.GONE
    }
    
    /**
     * Resets the sections and the title text that the status layouts change, so a status switch
     * during a refresh does not leave stale views.
     */
    private fun hideAllLayout() {
        findViewById<LinearLayout>(R.id.layoutTradeBalance).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutTradeAmount).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutHighLightBalance).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutPayment).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutTips).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutBuyerInfo).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutOrderPayments).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutCountDownTips).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutVerifyTips).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutHighLightTurnover).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutTradeTitleAmount).visibility = View.GONE
        findViewById<LinearLayout>(R.id.payment_type_seller_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutOrderPaymentsIcons).visibility = View.GONE
        findViewById<TextView>(R.id.textViewTradeTitleAmountTitle).text = getString(R.string.labelFiatTradeAmount)
        findViewById<TextView>(R.id.fiat_order_record_detail_cointype).visibility = View.GONE
    }
    
    private fun subscribeTextViewOrderNo(it: FiatOrderDetailBean) {
        // Re-bound on each emission; a null order number makes the tap do nothing.
        findViewById<LinearLayout>(R.id.orderNoLayout).onClick {
            it.orderNo?.let { copy(R.string.labelFiatOrderNo, it) }
        }
    }
    
    private fun subscribeTextViewRefCode(it: FiatOrderDetailBean) {
        findViewById<LinearLayout>(R.id.reference_number_layout).onClick {
            it.refCode?.let { copy(R.string.labelFiatRefCode, it) }
        }
    }
    
    /**
     * Puts the text on the clipboard with the resource string as the clip label, then confirms
     * with a toast.
     */
    internal fun copy(tagResId: Int, text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(getString(tagResId), text)
        clipboard.primaryClip = clip
        toast(R.string.labelCopied)
    }
    
    /**
     * Same as the version above, but takes the clip label as plain text.
     */
    private fun copy(tagStr: String, text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(tagStr, text)
        clipboard.primaryClip = clip
        toast(R.string.labelCopied)
    }
    
    /**
     * Account results gate pay and release: success goes to AccountLoadedObserver and
     * progressUpdate drives the progress dialog. An expired session opens sign-in once, and the
     * flag is reset so redelivery does not open it again.
     */
    private fun subscribeAccountViewModel() {
        with(accountViewModel) {
            accountInfoSuccessUpdate.observe(this@FiatOrderRecordDetailActivity, AccountLoadedObserver(this@with, this@FiatOrderRecordDetailActivity))
            progressUpdate.observe(
                this@FiatOrderRecordDetailActivity, Observer {
                    if (it) {
                        progressShow()
                    } else {
                        progressDismis()
                    }
                }
            )
            
            needSigninLiveData.observe(this@FiatOrderRecordDetailActivity, Observer {
                if (it) {
                    signin(this@FiatOrderRecordDetailActivity)
                    needSigninLiveData.value = false
                }
            })
            
        }
    }
    
    private fun subscribeDetailViewModel() {
        
        with(detailViewModel) {
            
            // isLoading drives both the pull-to-refresh spinner and the progress dialog.
            isLoading.observe(this@FiatOrderRecordDetailActivity, Observer {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = it
                if (it) {
                    progressShow()
                } else {
                    progressDismis()
                }
            })
            
            message.observe(this@FiatOrderRecordDetailActivity, ToastStringObserver())
            
            // Same one-shot reload handling as in subscribeRefreshDetail.
            needRefreshDetail.observe(this@FiatOrderRecordDetailActivity, Observer {
                if (it) {
                    detailViewModel.needRefreshDetail.value = false
                    detailViewModel.refreshOrderRecordDetail()
                }
            })
            
            needSigninLiveData.observe(this@FiatOrderRecordDetailActivity, Observer {
                if (it) {
                    signin(this@FiatOrderRecordDetailActivity)
                    needSigninLiveData.value = false
                }
            })
            
            resourceId.observe(this@FiatOrderRecordDetailActivity, ToastResourceObserver())

            // The payments-loaded flag is also one-shot: the icon strip is rebuilt and the flag
            // reset to false.
            isPaymentsLoaded.observe(this@FiatOrderRecordDetailActivity, Observer {
                if (it) {
                    loopRecipientType()
                    detailViewModel.isPaymentsLoaded.value = false
                }
            })
        }
    }
    
    /**
     * Builds the confirmation for paying (buy = true) or releasing. A buyer pays turnover and
     * receives volume; a seller gives volume and receives turnover. For example, turnover 700 and
     * volume 100 show 700 paid and 100 received for a buy, and 100 given and 700 received for a
     * sale. Nothing happens if no detail has loaded.
     */
    internal fun confirmReleaseOrPay(buy: Boolean, clientName: String) {
        detailViewModel.detail.value?.let {
            
            val amountOfPurchase = if (buy) {
                it.turnover.toString().formatDecimalNoComma(2)
            } else {
                it.volume.toString().formatDecimalNoComma(4)
            }
            
            val price = it.price.toString().formatDecimalNoComma(2)
            
            val receivedDigitalAssets = if (buy) {
                it.volume.toString().formatDecimalNoComma(4)
            } else {
                it.turnover.toString().formatDecimalNoComma(2)
            }
            
            ConfirmOfTradeReleaseDialog.instance(
                    buy,
                    amountOfPurchase,
                    price,
                    receivedDigitalAssets,
                    clientName, ConfirmReleaseOrPayAction(this, buy, clientName)
            )
                    .show(supportFragmentManager)
        }
    }
    
    private fun subscribeSwipeRefreshLayout() {
        // Pull-to-refresh reloads the detail, and isLoading turning false stops the spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).onRefresh {
            getOrderDetail()
        }
    }
    
    private fun subscribeImageViewBack() {
        findViewById<LinearLayout>(R.id.layoutBack).onClick {
            onBackPressed()
        }
    }
    
    private fun initOrderId() {
        // getLongExtra returns -1 when the extra is missing; only a null intent leaves orderId
        // null.
        orderId = intent?.getLongExtra(EXTRA_ORDER_ID, -1)
    }
    
    /**
     * Does nothing when orderId is null.
     */
    internal fun getOrderDetail() {
        orderId?.let {
            detailViewModel.queryOrderRecordDetail(it)
        }
    }
    
    /**
     * Called from showWaitingPayLayout; its results are picked up by the isPaymentsLoaded and
     * payment observers.
     */
    private fun getOrderPayments() {
        orderId?.let {
            detailViewModel.getPaymentsOfOTCOrder(it)
        }
    }
}
