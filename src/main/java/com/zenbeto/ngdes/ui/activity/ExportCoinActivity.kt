/*
 * Runs one of two screens picked by the PAGE_FLAG extra: a CHARGING screen that shows an address,
 * its QR image and copy/save actions, and a WITHDRAW screen with address, amount and fee fields.
 * init inflates the matching stub, wires listeners and LiveData observers, then initData asks the
 * view models for data, and the observers fill the views and refresh minAmount, availAsset and the
 * fee. A withdrawal goes through withdrawMoneyClick's local checks,
 * viewModel.checkAddressAvailable, the checkAddressIllegal observer, the detectedOutCoinLimit
 * server check, ConfirmWithdrawDialog, VerifyOfTransferDialog and checkAuthorized, and ends in the
 * withdrawMoneyUpdate observer. The isAddressCurrect and isPriceCurrect flags are shared by
 * several listeners and together gate the withdraw button.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.activities.assets.coin.ScanActivity
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AssetCoinOpOutBean
import com.zenbeto.ngdes.bean.AssetCoinTypeBean
import com.zenbeto.ngdes.bean.AssetOutCoinAddressBean
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.dialogs.ConfirmWithdrawDialog
import com.zenbeto.ngdes.dialogs.VerifyOfTransferDialog
import com.zenbeto.ngdes.dialogs.alert.NgdesAlertDialog
import com.zenbeto.ngdes.experimental.afterTextChanged
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.ExportCoinActivityViewModel
import com.zenbeto.ngdes.model.VerificationViewModel
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.TransferType
import com.zenbeto.ngdes.utils.REGULAR_ERC20
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.bindSecurityAuthentic
import com.zenbeto.ngdes.utils.checkAccountLimit
import com.zenbeto.ngdes.utils.checkStr
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import com.zenbeto.ngdes.utils.formatDecimal
import com.zenbeto.ngdes.utils.formatDecimalForOtb
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.openAccountDialog
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.utils.subscribeBy
import com.zenbeto.ngdes.utils.toast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy as subscribeByRx
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.export_coinactivity_new_layout.*
import kotlinx.android.synthetic.main.export_charging_money_content.*
import kotlinx.android.synthetic.main.export_withdraw_money_content.*

import java.math.BigDecimal

/**
 * The mode is fixed once in initLayout, so everything wired later in init branches on that one
 * value for the life of the activity.
 */
class ExportCoinActivity:SkinBaseActivity() {
    /**
     * Holds the first entry of viewModel.dataSource once withdrawUpdate delivers data; it is null
     * before that, and the amount watcher and onActivityResult read it only through safe calls.
     */
    private var coinType: AssetCoinTypeBean? =  null
    /**
     * Set by the address watcher; the withdraw button is enabled only when this and isPriceCurrect
     * are both true, and each listener sets its own flag and reads the other.
     */
    private var isAddressCurrect = false
    private var isPriceCurrect = false
    private var verifyDialog: VerifyOfTransferDialog? =  null
    /**
     * Shown as the service charge; a chain switch first sets it to a per-chain default, and
     * withdrawUpdate then replaces it with the matching chainFees transFee when one is present.
     */
    private var deaufultChargeFee = "2"
    /**
     * Matched against each chainFees entry's chainType in withdrawUpdate to decide which entry's
     * minWithdraw and transFee apply.
     */
    private var currentChainType = "ERC20"
    /**
     * Read from the intent in initLayout, which runs before widgetListener, so the listener wiring
     * sees the final mode.
     */
    private var chargingOrWithdraw = CHARGING
    /**
     * Used to format the fee; withdrawUpdate refreshes it only after its fee loop, so the fee
     * shown in that same pass uses the previous value.
     */
    private var coinDecimals = 4
    /**
     * Kept as a string and parsed on each check, as BigDecimal in the listeners and as Double in
     * withdrawMoneyClick.
     */
    private var minAmount = "10"
    private var availAsset = "0"

    companion object {
        const val CHARGING = "CHARGING"
        const val WITHDRAW = "WITHDRAW"
        const val PAGE_FLAG = "PAGE_FLAG"
        const val ADDRESS_RESULT = "ADDRESS_RESULT"
        /**
         * Request code for the address picker; ADDRESS_RESULT is the extra key under which that
         * picker returns an AssetOutCoinAddressBean.
         */
        const val ADDRESS_RESULT_CODE = 88
    }

    /**
     * Each view model is created through getViewModel on first access, so observers registered in
     * init and later calls all share one instance.
     */
    private val viewModel by lazy {
        getViewModel(this, ExportCoinActivityViewModel::class.java)
    }

    private val accountViewModel by lazy {
        getViewModel(this, AccountInfoViewModel::class.java)
    }

    private val verifyViewModel by lazy {
        getViewModel(this, VerificationViewModel::class.java)
    }

    override fun setLayout() = R.layout.export_coinactivity_new_layout
    /**
     * Order matters: initLayout must inflate the stub and read the mode before the listeners touch
     * the stub's views, and the observers are attached before initData so its responses are not
     * missed.
     */
    override fun init() {
        initLayout()
        widgetListener()
        subscribeSwipeRefreshLayout()
        subscribeWithDraw()
        dataListener()
        initData()
    }

    /**
     * When the address check reports true, the fields are read again and the server-side limit
     * check runs; only its success opens the confirmation dialog, always with coin type "USDT".
     */
    private fun subscribeWithDraw() {
        viewModel.run {
            checkAddressIllegal.observe(this@ExportCoinActivity, Observer {
                if(it){
                    val address = export_withdraw_address_et.text.toString().trim()
                    val coinNumber = export_withdraw_num_et.text.toString().trim()
                    val serviceChargeNumber = export_withdraw_service_charge.text.toString().trim()
                    detectedOutCoinLimit("USDT", address, coinNumber, serviceChargeNumber){
                        confirmWithdrawDetail(address, "USDT", coinNumber, serviceChargeNumber)
                    }
                }
            })

            // Maps the view model's loading flag directly onto the progress indicator.
            isLoading.observe(this@ExportCoinActivity, Observer {
                if(it) progressShow() else progressDismis()
            })
        }
    }

    /**
     * Posts the withdrawal details to detectedOutCoinAction with empty password and code fields
     * and the view model's current chainType. block runs only when the result reports success;
     * otherwise the result message is toasted, a null result is ignored, and stream errors go to
     * defaultErrorAction. The request runs on the io scheduler and the result is delivered on the
     * main thread.
     */
    private fun detectedOutCoinLimit(
        coinType: String,
        address: String,
        transactionAmount: String,
        transactionFee: String,
        block: () -> Unit
    ){
        progressShow()
        HttpService.mHttpApi.detectedOutCoinAction(mapOf(
            "coinType" to coinType,
            "toAddr" to address,
            "transactionAmount" to transactionAmount,
            "transactionFee" to transactionFee,
            "tradePass" to "",
            "emailCode" to "",
            "googleCode" to "",
            "smsCode" to "",
            "chainType" to viewModel.chainType
        ),Header.tokenHeader
        ).compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
            .doFinally {
                // doFinally hides the indicator on success, on error and on disposal alike, which
                // balances the progressShow above.
                progressDismis()
            }
            .autoDispose(scopeProvider)
            .subscribeBy(defaultErrorAction) { result ->
                if (result != null) {
                    // Failure here comes from the server rule check rather than a local one, so
                    // its own message is shown as is.
                    if (result.success()) block() else toast(result.message)
                }
            }
    }

    private fun isWithdraw() = chargingOrWithdraw == WITHDRAW

    /**
     * Shows progress, which the chargingUpdate or withdrawUpdate observer dismisses once data
     * arrives. Withdraw mode resets the inputs, shows the default tip and fee, and loads KYC level
     * and withdraw data; charging mode loads the address data and picks a tip. Both modes then
     * fetch account info.
     */
    private fun initData() {
        progressShow()
        if(isWithdraw()) {
            // Clearing the fields also fires their text watchers, so both button flags drop to
            // false and the button is disabled until the user enters new values.
            export_withdraw_num_et.setText("")
            export_withdraw_address_et.setText("")
            export_withdraw_to_account_num.text = "0.0000 USDT"

            viewModel.getKycLevel()

            text_view_tips.text = getString(R.string.labelTipsWithdrawOfDefault,minAmount)
            export_withdraw_service_charge.text = formatDecimal(deaufultChargeFee,coinDecimals)

            viewModel.initWithdrawData()
        }else{
            viewModel.initChargingData()
            // All three branches fill the same format resource with a chain label and a number
            // string; the OMNI branch passes a localized label instead of the raw chainType.
            if (viewModel.chainType == viewModel.erc20){
                export_text_view_tips.text = getString(R.string.labelTipsOfDefaultERC20, viewModel.chainType, "12")
            }else if(viewModel.chainType == viewModel.omni){
                export_text_view_tips.text = getString(R.string.labelTipsOfDefaultERC20, getString(R.string.labelOmni), "3")
            }else{
                export_text_view_tips.text = getString(R.string.labelTipsOfDefaultERC20, viewModel.chainType, "27")
            }
        }
        accountViewModel.fetchAccountInfo()
    }



    /**
     * Switching chains stores the new chain on the view model and reloads the whole screen, which
     * clears the withdraw inputs.
     */
    private fun setAddresData(chainType: String) {
        viewModel.chainType = chainType
        initData()
    }

    private fun widgetListener() {
        // Each branch sets the fee and currentChainType before setAddresData, so initData shows
        // the new default fee right away. For example, TRC20 sets the fee to "0", which is then
        // shown through formatDecimal with coinDecimals places until server fees arrive.
        export_btn_layout.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.export_btn_omni -> {
                    deaufultChargeFee = "5"
                    currentChainType = "OMNI"
                    setAddresData(viewModel.omni)
                }
                R.id.export_btn_erc20 -> {
                    deaufultChargeFee = "2"
                    currentChainType = viewModel.erc20
                    setAddresData(viewModel.erc20)
                }
                R.id.export_btn_trc20 -> {
                    deaufultChargeFee = "0"
                    currentChainType = viewModel.TRC20
                    setAddresData(viewModel.TRC20)
                }
            }
        }

        // Opens the records list that matches the current mode.
        export_title_charging_withdraw_to_list_layout.onTap{
            if(isWithdraw()){
                //转出列表
                startActivity(Intent(NgdesApplication.getInstance(),AssetCoinOpOutRecordsActivity::class.java))
            }else{
                //充币列表
                startActivity(Intent(NgdesApplication.getInstance(),AssetCoinOpInRecordsActivity::class.java))
            }
        }

        // The views used below exist only in the stub inflated for this mode, so withdraw and
        // charging listeners are wired separately.
        if(isWithdraw()){
            export_withdraw_withdraw_money_btn.isEnabled = false

            export_withdraw_address_et?.run {
                // Any non-empty address counts as valid here; its format is checked later in
                // withdrawMoneyClick and by the view model.
                afterTextChanged {
                    if(it.toString().isNotEmpty()){
                        isAddressCurrect = true
                        export_withdraw_withdraw_money_btn.isEnabled = isPriceCurrect
                    }else{
                        isAddressCurrect = false
                        export_withdraw_withdraw_money_btn.isEnabled = false
                    }
                }
            }

            // On Done, the amount is checked against minAmount and availAsset with a toast for
            // each failure. With minAmount "10" and availAsset "50", input "5" fails the minimum,
            // "60" exceeds the balance, and "20" sets the flag and enables the button if an
            // address is present. Returning false lets the default IME action still run.
            export_withdraw_num_et.setOnEditorActionListener { v, actionId, event ->
                val number = v.text.toString()
                when(actionId){
                    EditorInfo.IME_ACTION_DONE -> {
                        if(v.text.toString().isNotEmpty()){
                            if(BigDecimal(v.text.toString()) < BigDecimal(minAmount)){
                                isPriceCurrect = false
                                export_withdraw_withdraw_money_btn.isEnabled = false
                                toast(getString(R.string.labelMinCoinNumbers,formatDecimalForOtb(minAmount,8)))
                            }else if(BigDecimal(v.text.toString()) > BigDecimal(availAsset)){
                                isPriceCurrect = false
                                export_withdraw_withdraw_money_btn.isEnabled = false
                                toast(R.string.errorMessageCoinNumbersGreaterThanMax)
                            }else{
                                isPriceCurrect = true
                                export_withdraw_withdraw_money_btn.isEnabled = isAddressCurrect
                            }
                        }else{
                            isPriceCurrect = false
                            export_withdraw_withdraw_money_btn.isEnabled = false
                        }
                    }
                }
                false
            }

            export_withdraw_num_et?.run {
                // Runs the same range checks as the Done action on every edit but without toasts;
                // toBigDecimalOrNull makes empty or partial input such as "." clear the flag
                // instead of throwing.
                afterTextChanged {
                if(it.toString().toBigDecimalOrNull() != null){
                    if(BigDecimal(it.toString()) < BigDecimal(minAmount)){
                        isPriceCurrect = false
                        export_withdraw_withdraw_money_btn.isEnabled = false
                    }else if(BigDecimal(it.toString()) > BigDecimal(availAsset)){
                        isPriceCurrect = false
                        export_withdraw_withdraw_money_btn.isEnabled = false
                    }else{
                        isPriceCurrect = true
                        export_withdraw_withdraw_money_btn.isEnabled = isAddressCurrect
                    }
                }else{
                    isPriceCurrect = false
                    export_withdraw_withdraw_money_btn.isEnabled = false
                }
            }
            }
            export_withdraw_address_scanning.onTap {
                requestCameraPermission()
            }
            // A second watcher on the same field trims decimals and updates the net amount; both
            // run after every change.
            export_withdraw_num_et.addTextChangedListener(watcherOfAllNumber)

            // Fills the field with the full available balance at four decimals, with commas
            // stripped so that BigDecimal parsing in the watchers accepts it.
            export_withdraw_num_all_btn.onTap {
                val bl = formatDecimal(availAsset, 4, "##0.")
                export_withdraw_num_et.setText(bl.replace(",", ""))
            }

            export_withdraw_withdraw_money_btn.onTap {
                withdrawMoneyClick()
            }

            // Opens the address picker with the account info and chain; the chosen address comes
            // back in onActivityResult under ADDRESS_RESULT_CODE.
            export_withdraw_address_seting.onTap {
                val mIntent = Intent(NgdesApplication.getInstance(), WithdrawMoneyAddressSwitchActivity::class.java)
                mIntent.putExtra("ACCOUNTINFO", accountViewModel.accountInfo)
                mIntent.putExtra("CHAIN_TYPE",viewModel.chainType)
                startActivityForResult(mIntent, ADDRESS_RESULT_CODE)
            }
        }else{
            export_charging_copy_address_btn.onTap{
                copyAddress()
            }
            export_charging_preservation_qr_btn.onTap{
                // checkSelfPermission returns only GRANTED or DENIED, so this branch runs when
                // storage permission is already granted. It saves the QR view rendered as an
                // RGB_565 bitmap, shows the noCameraPermission dialog on refusal, and asks for the
                // permission when it is denied.
                if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED){
                    RxPermissions(this@ExportCoinActivity).requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE).autoDispose(
                        scopeProvider).subscribeBy(onError = defaultErrorAction){
                        if(it.granted){
                            saveToLocal(export_charging_qr_view.drawToBitmap(Bitmap.Config.RGB_565))
                        }else{
                            noCameraPermission()
                        }
                    }
                }else{
                    requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }
    }

    /**
     * checkAccountLimit sends the user to sign-in, account opening or security binding, or shows
     * the forbid toast, and runs foo only when none of those apply. foo checks the fields in order
     * and toasts the first failure. With availAsset "50" and minAmount "10", an amount of "5"
     * passes the balance, address and positive checks and then fails the minimum. When every check
     * passes, the address is sent to the view model, whose answer arrives through
     * checkAddressIllegal.
     */
    private fun withdrawMoneyClick() {
        checkAccountLimit(
            login = this::signin,
            openAccount = this::openAccountDialog,
            bindSecurityAuthentic = this::bindSecurityAuthentic,
            limitBlock = {
                ToastUtil.showMessage(R.string.tips_otc_operation_forbid)
            },
            foo = {
                val address = export_withdraw_address_et.text.toString().trim()
                val coinType = "USDT"
                val coinNumber = export_withdraw_num_et.text.toString().trim()
                val serviceChargeNumber = export_withdraw_service_charge.text.toString().trim()
                when {
                    coinType.isEmpty() -> {
                        toast(R.string.errorMessageEmptyCoinsList)
                    }
                    address.isEmpty() -> {
                        toast(R.string.errorMessageEmptyAddress)
                    }
                    coinNumber.isEmpty() -> {

                        toast(R.string.errorMessagEmptyCoinNumbers)
                    }
                    // Compared as Double here, while the later checks use BigDecimal; the earlier
                    // isEmpty branch guarantees there is text to parse.
                    coinNumber.toDouble() > availAsset.toDouble() -> {
                        toast(R.string.errorMessageCoinNumbersGreaterThanMax)
                    }
                    // Only ERC20 addresses are matched against REGULAR_ERC20 locally; other chains
                    // rely on the server check.
                    viewModel.chainType == viewModel.erc20 && !checkStr(REGULAR_ERC20,address) -> {
                        toast(R.string.tips_error_address)
                    }
                    BigDecimal(coinNumber) <= BigDecimal(0) -> {
                        toast(R.string.errorMessageCoinNumberLessThanZero)
                    }
                    coinNumber.toDouble() < minAmount.toDouble() -> {
                        toast(getString(R.string.labelMinCoinNumbers,formatDecimalForOtb(minAmount,8)))
                    }
                    else -> {
                        viewModel.checkAddressAvailable(address,coinType,coinNumber,serviceChargeNumber,supportFragmentManager)
                    }
                }
            })
    }

    /**
     * Shows the net amount, number minus fee, at four decimals without commas; for example, "20"
     * and fee "2" give 18. Confirming opens the verification dialog, and any exception, such as an
     * unparsable number, returns without showing anything.
     */
    private fun confirmWithdrawDetail(address: String,coinType:String,number: String,fee: String){
        try{
            ConfirmWithdrawDialog.newInstance(
                formatDecimalNoComma(BigDecimal(number).subtract(BigDecimal(fee)).toString(),4),
                coinType,
                address,viewModel.chainType,number,fee){
                verifyCapitalPassword(address,coinType,number,fee)
            }.show(supportFragmentManager)
        }catch (e:Exception){
            return
        }
    }

    /**
     * The dialog reference is kept so that withdrawMoneyUpdate can dismiss it after a successful
     * withdrawal. The first callback submits the code, password and type to checkAuthorized; the
     * second sends an email or SMS code for the OUTCOIN business type, and does nothing when no
     * login bean is stored.
     */
    private fun verifyCapitalPassword(address: String,coinType:String,number: String,fee: String){
        verifyDialog = VerifyOfTransferDialog.instance(HttpAPI.BusinessTypeEnum.OUTCOIN,
            { code, pwd, type ->
                viewModel.checkAuthorized(coinType,address,number,fee,code, pwd, type)
            },
            { type ->
                when (type) {
                    "TAG_MAIL" -> {
                        GlobalValue.loginBean?.let {
                            verifyViewModel.sendEmailVerification(it.email, HttpAPI.BusinessTypeEnum.OUTCOIN.flag)
                        }
                    }
                    "TAG_PHONE" -> {
                        GlobalValue.loginBean?.let {
                            verifyViewModel.sendPhoneVerification(it.phone, it.mobileArea, HttpAPI.BusinessTypeEnum.OUTCOIN.flag)
                        }
                    }
                }
            })
        verifyDialog?.show(supportFragmentManager)
    }

    // Keeps at most four decimals and shows the amount left after the fee
    private val watcherOfAllNumber = object : TextWatcher{
        // When more than four decimals are typed, the text is cut and the method returns;
        // setTextKeepState fires this watcher again with the trimmed value, and that pass computes
        // the result. For example, "20.123456" becomes "20.1234", and with fee "2" the display
        // shows 18.1234. A net amount of zero or less shows zero, and a parse failure clears the
        // field.
        override fun afterTextChanged(e: Editable?) {
            var result: String
            try{
                result = "0.0000 ${coinType?.coinType}"
                if(e != null){
                    if(e.isNotEmpty()){
                        val value = e.toString()
                        if(value.contains(".")){
                            val intValue = value.split(".")[0]
                            val decimalValue = value.split(".")[1]
                            if(decimalValue.length > 4){
                                export_withdraw_num_et.setTextKeepState(intValue + "." + decimalValue.substring(0, 4))
                                return
                            }
                        }

                        // The fee is read from the displayed service charge rather than from
                        // deaufultChargeFee, so it matches what the user sees; empty text counts
                        // as zero.
                        val fee = export_withdraw_service_charge.text.toString().run {
                            if(isEmpty()) "0" else this
                        }
                        val allAmount = BigDecimal(value).subtract(BigDecimal(fee))

                        result = if(allAmount > BigDecimal(0)) {
                            "${formatDecimal(allAmount.toString(), 4)} ${coinType?.coinType}"
                        }else{
                            "0.0000 ${coinType?.coinType}"
                        }
                    }
                }
                export_withdraw_to_account_num.setText(result)
            }catch (e:Exception){
                export_withdraw_num_et.setText("")
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

    }

    /**
     * Opens the scanner only when camera permission is granted and confirmed by RxPermissions; any
     * other outcome shows the permission dialog.
     */
    private fun requestCameraPermission() {
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED){
            RxPermissions(this@ExportCoinActivity).requestEachCombined(Manifest.permission.CAMERA).autoDispose(
                scopeProvider).subscribeBy(onError = defaultErrorAction){
                if(it.granted){ scanQRCode() }
                else{ noCameraPermission() }
            }
        }else{
            noCameraPermission()
        }
    }

    /**
     * Lazily built lifecycle scope used by every autoDispose call here, so subscriptions end with
     * the matching lifecycle event.
     */
    private val scopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this)
    }

    private fun scanQRCode() {
        val scanIntent = Intent(NgdesApplication.getInstance(), ScanActivity::class.java)
        startActivityForResult(scanIntent, ActivityRequestCodeConfig.REQUEST_SCAN_QR_CODE)
    }

    /**
     * Handles the scanner result and the address picker result; only other request codes are
     * passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            ActivityRequestCodeConfig.REQUEST_SCAN_QR_CODE -> {
                if(resultCode == Activity.RESULT_OK){
                    val address = data?.getStringExtra(ScanActivity.EXTRA_SCAN_RESUlT)?:""
                    showAddress(address)
                }
            }
            ADDRESS_RESULT_CODE -> {
                if(resultCode == Activity.RESULT_OK){
                    data?.getSerializableExtra(ADDRESS_RESULT)?.let {
                        it as AssetOutCoinAddressBean
                        // The picked bean is applied only when its chainType differs from the
                        // loaded coin type's coinType value.
                        if(it.chainType != coinType?.coinType){
                            setAddress(it)
                    }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Posted to the view queue. Checking the radio button fires the chain listener, which runs
     * initData and clears the address field, so the address must be written after the check or it
     * would be wiped. Any chain other than ERC20 or TRC20 selects OMNI.
     */
    private fun setAddress(it: AssetOutCoinAddressBean) {
        export_withdraw_address_et.post {
            export_btn_layout.check(
                when(it.chainType){
                    "ERC20" -> R.id.export_btn_erc20
                    "TRC20" -> R.id.export_btn_trc20
                    else -> R.id.export_btn_omni
                }
            )
            export_withdraw_address_et.setTextKeepState(it.coinAddr)
        }
    }



    /**
     * Keeps only the text before the first colon, so a scanned "abc:def" fills in "abc"; text
     * without a colon is used as is.
     */
    private fun showAddress(address: String) {
        export_withdraw_address_et.post {
            export_withdraw_address_et.setText(if (address.contains(":")) address.split(":")[0] else address)
        }
    }

    /**
     * Copies the shown charging address, trimmed, as plain text and confirms with a toast.
     */
    private fun copyAddress(){
        val myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(getString(R.string.labelAddressOfAddCoin), export_charging_address.text.toString().trim())
        myClipboard.setPrimaryClip(clip);
        toast(R.string.labelCopied)
    }

    /**
     * The refresh listener would hide the spinner at once and reload, but pull-to-refresh is
     * disabled right after it is set.
     */
    private fun subscribeSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = false
            initData()
        }
        swipeRefreshLayout.isEnabled = false
    }

    /**
     * A missing PAGE_FLAG extra makes the non-null assertion throw, so callers must always pass
     * it. Only the stub for the chosen mode is inflated, so views from the other stub are never
     * created.
     */
    private fun initLayout() {
        intent?.let { chargingOrWithdraw = it.getStringExtra(PAGE_FLAG)!! }
        export_title_go_back.onTap {
            onBackPressed()
        }
        if(isWithdraw()){
            export_withdraw_money_layout.inflate()
            export_title_name.text =  getString(R.string.withdrawMoney)
        }else{
            export_charging_money_layout.inflate()
            export_title_name.text = getString(R.string.labelAddCoin)
        }
    }

    /**
     * OK requests camera permission again; dismissing does nothing.
     */
    fun noCameraPermission(){
        NgdesAlertDialog.newInstance(message = getString(R.string.labelNoStoragePermission), okText = getString(R.string.ok), listener = object :
            NgdesAlertDialog.OkayListener{
            override fun ok() {
                requestPermissions(Manifest.permission.CAMERA)
            }
            override fun dismiss() {

            }
        }, cancelable = true).show(supportFragmentManager)
    }


    /**
     * Fires a permission request and ignores the granted result; only errors are routed to
     * defaultErrorAction.
     */
    private fun requestPermissions(permissoin: String) = RxPermissions(this@ExportCoinActivity).request(permissoin).subscribeByRx(onError = defaultErrorAction,onNext = {

    })

    /**
     * insertImage returns a content URI string, or null, in which case a failure toast is shown
     * and nothing else happens. The URI is then queried for its DATA column so the toast can show
     * the file path; with no cursor, a success toast without the path is shown. The finally block
     * closes the cursor on every path.
     */
    fun saveToLocal(resource: Bitmap) {
        var cursor: Cursor? = null
        try {
            val contentResolver = NgdesApplication.getInstance().contentResolver
            val path = MediaStore.Images.Media.insertImage(contentResolver,resource,
                System.currentTimeMillis().toString(), "") ?: run { toast(R.string.labelImageSavedFailed); return }
            val strings = arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver.query(Uri.parse(path), strings, null, null, null)
            if(cursor != null){
                val index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                val savedPath = cursor.getString(index)
                toast(getString(R.string.labelImageSavedSuccessfullyAndPath,savedPath))
            }else{
                toast(getString(R.string.labelImageSavedSuccessfully))
            }
        }finally {
            if(cursor != null){
                if(!cursor.isClosed){
                    cursor.close()
                }
            }
        }
    }


    /**
     * Each observer dismisses the progress shown by initData before handling its result, even when
     * the result is false.
     */
    private fun dataListener() {
        viewModel.chargingUpdate.observe(this,Observer {
            progressDismis()
            if(it) {
                // Charging data provides both the address text and the image that Glide loads into
                // the QR view.
                viewModel.coinAddress?.let { coinAddress ->
                    export_charging_address.text = coinAddress.coinAddr
                    export_charging_qr_view?.let {
                        Glide.with(it).load(coinAddress.bm).into(it)
                    }
                }
            }
        })
        viewModel.withdrawUpdate.observe(this,Observer {
            progressDismis()
            if(it){
                // Uses only the first coin entry. Stores its balance, then applies minWithdraw and
                // transFee from the chainFees entry whose chainType matches currentChainType,
                // keeping the old values when these are null. For example, with currentChainType
                // "ERC20" and an ERC20 entry of min "20" and fee "3", the hint and tip show 20 and
                // the fee shows 3. Missing decimals fall back to four.
                if(viewModel.dataSource.size > 0){
                    viewModel.dataSource[0].let {
                    coinType = it
                        it.availAsset?.let { availAsset = it }
                    it.chainFees?.let {
                        it.forEach {
                            if(currentChainType == it.chainType){
                                minAmount = it.minWithdraw ?: minAmount
                                deaufultChargeFee = it.transFee ?: deaufultChargeFee
                                export_withdraw_service_charge.text = formatDecimal(deaufultChargeFee,coinDecimals)
                            }
                        }
                    }
                    coinDecimals = it.withdrawDecimal?.toInt() ?: 4
                    export_withdraw_num_et.hint = getString(R.string.labelMinCoinNumbers," $minAmount")
                    export_withdraw_available_balance.text = it.availAsset?.run {
                        getString(R.string.labelTransferInternalBalance, formatDecimal(this, 4), this@ExportCoinActivity.getString(
                            R.string.labelUSDT))
                    }
                    text_view_tips.text = getString(R.string.labelTipsWithdrawOfDefault,minAmount)
                }
                }
            }
        })
        // After a successful withdrawal, the verification dialog is closed, and when a business
        // number is present the detail screen opens with a COINOUT bean whose only non-empty field
        // is that number.
        viewModel.withdrawMoneyUpdate.observe(this,Observer {
            progressDismis()
            if(it){
                verifyDialog?.mDismiss()
                if (!viewModel.businessNo.isNullOrEmpty()) {
                    AssetCoinOpOutBean("","",viewModel.businessNo,"","","","","","","","","","","","","","","","","","","","","","","","","","","","").run {
                        startActivity(Intent(NgdesApplication.getInstance(),AssetFlowRecordsDetailActivity::class.java).apply {
                            putExtra("EXTRA_DETAIL_TYPE",TransferType.COINOUT)
                            putExtra("EXTRA_DETAIL_INFO",this@run)
                        })
                    }
                }
            }
        })
    }

}
