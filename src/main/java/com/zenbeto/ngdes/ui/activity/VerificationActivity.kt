/*
 * Runs the screen where a user enters a six-character verification code sent by SMS, by email or
 * shown in Google Authenticator, for registration, password retrieval or login. The channel comes
 * from the PEGE_FLAG extra and the purpose from COME_IN_FLAG; init reads both, may send the first
 * code and start the resend countdown, then attaches view-model observers and widget listeners, in
 * that order. Typed characters pass through a TextWatcher into contentEt and a row of digit boxes,
 * and the confirm button is enabled only at six characters. Confirm sends contentEt to the view
 * model, whose LiveData results drive the progress dialog, toasts, the countdown and finishing
 * with result extras.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.VerificationViewModel
import com.zenbeto.ngdes.model.service.HttpAPI
import com.zenbeto.ngdes.utils.Countdown
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.REQUEST_CODE_SERVICE_SMS
import com.zenbeto.ngdes.utils.SmsObserver
import com.zenbeto.ngdes.utils.ToastUtil
import kotlinx.android.synthetic.main.phone_verification_layout.*
import java.io.Serializable

/**
 * 注册绑定验证
 */
class VerificationActivity : SkinBaseActivity() {

    /**
     * Intent extra keys and their values shared with callers: PEGE_FLAG picks the code channel
     * (Google, phone or mail) and COME_IN_FLAG picks the purpose (register, retrieve password or
     * login).
     */
    companion object {
        // 进入当前页面参数
        val PEGE_FLAG = "PEGE_FLAG"
        val COME_IN_FLAG = "COME_IN_FLAG"
        val COME_IN_FLAG_REGISTER = "COME_IN_FLAG_REGISTER"
        val COME_IN_FLAG_RETRIEVE_PASSWORD = "COME_IN_FLAG_RETRIEVE_PASSWORD"
        val COME_IN_FLAG_LOGIN = "COME_IN_FLAG_LOGIN"
        val PEGE_GOOGLE = "PEGE_GOOGLE"
        val REGISTER_PARAM = "REGISTER_PARAM"
        val PEGE_PHONE = "PEGE_PHONE"
        val PEGE_MAIL = "PEGE_MAIL"
        // 传入账号
        val ACCOUNT = "ACCOUNT"
        // 登入参数
        val LOGIN_PARAM = "LOGIN_PARAM"
        val COUNTRY_CODE = "COUNTRY_CODE"

        val VERIFICATION_CODE = "VERIFICATION_CODE"

        val ACCOUNTINFO_BEAN = "ACCOUNTINFO_BEAN"

        val LOGIN_VERIFICATION_RESULT = 10
        val LOGIN_VERIFICATION_LOGIN = 11
    }


    /**
     * 重发验证码计时器
     */
    private var countdown : Countdown? = null
    /**
     * Unregistered from contentResolver in onDestroy when non-null.
     */
    private var smsObserver : SmsObserver? = null

    /**邮件倒计时时长 */
    private var PERIOD_EMAIL = 60L
    private var time = 60L
    /**
     * If PEGE_FLAG is absent this stays empty, so later checks treat the screen as neither phone
     * nor Google, which means the mail branches of hidePartAccount and login apply.
     */
    private var pegeFlag = "" // 入口
    private var comeInFlag = "" // 进入方式
    // 国家手机编码
    private var countryCode = ""
    // 接收的手机号或者邮件
    private var account = ""
    // 密码
    private var password = ""
    // 归属人
    private var invitationCode = ""
    // 当前输入验证码
    private var contentEt = ""
    // 部分隐藏帐号
    private var hidePartAccount = ""
    // 登入参数
    private var loginParamMap = HashMap<String,String>()

    /**
     * Created on first access, which is the first viewModel call made while init runs.
     */
    private val viewModelDelegate by lazy { getViewModel(this, VerificationViewModel::class.java) }
    private val viewModel get() = viewModelDelegate

    override fun setLayout(): Int {
        setStatusBarLightMode(false)
        // GlobalValue.isNight is force-unwrapped here and in the other night-mode checks, so a
        // null value throws.
        setBackgroundColor(if (GlobalValue.isNight!!) R.color.background_ffffff_night else R.color.colorBlue)
        return R.layout.phone_verification_layout
    }

    /**
     * Intent parsing runs first and may already send a code and start the countdown, before any
     * observer is attached.
     */
    override fun init() {
        initIntenData()
        viewModelListener()
        widgetListener()
    }

    /**
     * Any result for REQUEST_CODE_SERVICE_SMS marks the permission flag true whatever resultCode
     * is; other requests go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SERVICE_SMS){
            Preferences.isHaveNotificationPermissions = true
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        //清除计时器
        stopCountdown()
        countdown = null
        // Pending messages are dropped so none reaches the views after destruction.
        handler?.apply {
            removeCallbacksAndMessages(null)
            handler = null
        }
        smsObserver?.let {
            contentResolver.unregisterContentObserver(it)
        }
        super.onDestroy()
    }


    /**
     * 初始化传入参数
     */
    private fun initIntenData(){
        intent?.let {
            it.getStringExtra(PEGE_FLAG)?.let { instruction ->
                pegeFlag = instruction
                phone_verification_title_name.text = if (instruction == PEGE_GOOGLE)  getString(R.string.labelGoogleAuthenticator1) else {
                    if (instruction == PEGE_PHONE){
                        // The country code is read only for the phone channel and stays empty for
                        // mail and Google.
                        it.getStringExtra(COUNTRY_CODE)?.let { country ->
                            countryCode = country
                        }
                        getString(R.string.labelSmsAuthenticator)
                    }else { getString(R.string.labelMailAuthenticator1) }

                }
            }
            it.getStringExtra(ACCOUNT)?.apply {
                account = this
                // For Google the tip repeats the title label; otherwise it shows the masked
                // account, or empty text when masking failed and the activity is already
                // finishing.
                phone_verification_tip.text = if (pegeFlag == PEGE_GOOGLE) getString(R.string.labelGoogleAuthenticator1) else {
                    val accountNumberHide : String? = hidePartAccount(account)
                    if (accountNumberHide.isNullOrEmpty()) "" else accountNumberHide
                }
            }
            it.getStringExtra(COME_IN_FLAG)?.apply {
                comeInFlag = this
                if (this == COME_IN_FLAG_REGISTER) {
                    // With no comma at all, both substringBeforeLast and substringAfterLast return
                    // the whole string, so password and invitationCode become equal.
                    it.getStringExtra(REGISTER_PARAM)?.apply {
                        // REGISTER_PARAM holds "password,invitationCode"; it is cut at the last
                        // comma, so a password may hold commas. The code is sent only after both
                        // fields are set.
                        listOf(substringBeforeLast(","), substringAfterLast(",")).apply {
                            password = get(0)
                            invitationCode = get(1)
                            sendSms()
                        }
                    }
                }
                else if (comeInFlag == COME_IN_FLAG_LOGIN){
                    // Login sends the first code at once; ACCOUNT is read above this branch, so
                    // hidePartAccount already holds the masked account these requests pass on.
                    if (pegeFlag == PEGE_PHONE){
                        sendLoginPhoneSms(account,countryCode)
                        countdown()
                    }else if (pegeFlag == PEGE_MAIL){
                        sendLoginMail(account)
                        countdown()
                    }else{
                        // GOOGLE
                        // 删除重发验证码入口
                        phone_verification_retransmission_btn.visibility = View.GONE
                    }
                    // LOGIN_PARAM is a JSON object parsed into a plain map and later handed
                    // unchanged to viewModel.login.
                    loginParamMap =  Gson().fromJson(it.getStringExtra(LOGIN_PARAM),HashMap<String,String>().javaClass)
                }
                else{
                    // Any other purpose, including password retrieval, only starts the countdown
                    // here and sends no request.
                    countdown()
                }
            }
        }

        // A comeInFlag outside the three known values makes the confirm tap do nothing.
        phone_verification_confirm_btn.onTap {
            if (comeInFlag == COME_IN_FLAG_REGISTER) register()
            else if (comeInFlag == COME_IN_FLAG_RETRIEVE_PASSWORD) checkVerificationCode()
            else if (comeInFlag == COME_IN_FLAG_LOGIN) login()
        }
    }


    /**
     * 发送手机验证码（登录注册）
     */
    private fun sendLoginPhoneSms(mobile : String,mobileArea : String){
        progressShow()
        // The masked account is forwarded along with the "login" type string.
        viewModel.sendLoginSms(mobile,mobileArea,"login",hidePartAccount)
    }

    /**
     * 发送邮箱验证码（登录注册）
     */
    private fun sendLoginMail(toEmail : String){
        progressShow()
        viewModel.sendLoginMail(toEmail,hidePartAccount)
    }


    /**
     * 登入
     */
    private fun login(){
        // The code goes into the second, third or fourth argument depending on the channel, and
        // the other two are empty; for example, a mail login calls login(map, "", code, "").
        if (pegeFlag == PEGE_PHONE){
            viewModel.login(loginParamMap,contentEt,"","")
        }else if (pegeFlag == PEGE_MAIL){
            viewModel.login(loginParamMap,"",contentEt,"")
        }else{
            viewModel.login(loginParamMap,"","",contentEt)
        }
    }

    private fun checkVerificationCode(){
        viewModel.checkVerificationCode(account,contentEt)
    }

    private fun register(){
        // The boolean tells the view model whether account is a phone number; countryCode is empty
        // for mail.
        viewModel.register(pegeFlag == PEGE_PHONE,account,password,contentEt,invitationCode,countryCode)
    }

    /**
     * 根据当前账号和登入flag发送对应的验证码
     */
    private fun sendSms(){
        //计算重新获取验证码
        countdown()
        // Also reached from the resend button, so each resend restarts the countdown before the
        // request; a sendFailUpdate of true stops it again.
        when(comeInFlag){
            COME_IN_FLAG_REGISTER -> {
                // 注册
                if (pegeFlag == PEGE_PHONE){
                    viewModel.sendPhoneVerification(account,countryCode,HttpAPI.BusinessTypeEnum.REGISTER.flag)
                }else{
                    viewModel.sendEmailVerification(account,HttpAPI.BusinessTypeEnum.REGISTER.flag)
                }
            }
            COME_IN_FLAG_RETRIEVE_PASSWORD -> checkAccount(account)
            COME_IN_FLAG_LOGIN -> {
                if (pegeFlag == PEGE_PHONE){
                    sendLoginPhoneSms(account,countryCode)
                }else if (pegeFlag == PEGE_MAIL){
                    sendLoginMail(account)
                }else{
                    // GOOGLE
                    // 删除重发验证码入口
                    phone_verification_retransmission_btn.visibility = View.GONE
                }
            }
        }

    }

    /**
     * 判断属于邮箱还是手机号
     */
    private fun checkAccount(account : String){
        // Password retrieval picks the channel from an "@" in the account rather than from
        // pegeFlag, and sends phone codes with an empty country code.
        if (account.contains("@")){
            viewModel.sendEmailVerification(account,HttpAPI.BusinessTypeEnum.FINDLOGINPASS.flag)
        }else{
            viewModel.sendPhoneVerification(account,"",HttpAPI.BusinessTypeEnum.FINDLOGINPASS.flag)
        }
    }

    /**
     * 结束倒计时
     */
    private fun stopCountdown(){
        countdown?.countdownStop()
    }

    /**
     * 倒数
     */
    private fun countdown(){
        // One Countdown is created and then reused for every restart; colours are chosen from
        // night mode each time, and every channel uses the PERIOD_EMAIL length.
        if (countdown == null){
            countdown = Countdown()
        }
        val tvBackground: Int
        val tvTextColor: Int
        if (GlobalValue.isNight!!) {
            tvBackground = R.color.text_c0c4cc_night
            tvTextColor = R.color.text_1966ff_1_night
        } else {
            tvBackground = R.color.hint_4d88ff
            tvTextColor = R.color.text_ffffff
        }
        countdown?.let { it ->
            it.countdownStart(phone_verification_retransmission_btn,PERIOD_EMAIL,R.string.countdown_new,R.string.label_retransmission,tvBackground,tvTextColor)
        }
    }


    /**
     * 获取隐藏部分手机号或者邮件
     */
    private fun hidePartAccount(accountNumber : String) : String? {
        // Phone masking keeps the first and last three characters, e.g. "13812345678" becomes
        // "138***678"; an account shorter than three characters makes subSequence throw, so the
        // catch finishes the activity, shows a toast and returns null.
        return if (pegeFlag == PEGE_PHONE){
            try {
                hidePartAccount = "${accountNumber.subSequence(0,3)}***${accountNumber.subSequence(accountNumber.length-3,accountNumber.length)}"
                getString(R.string.verification_tip_phone_or_mail,hidePartAccount)
            }catch (e : Exception){
                finish()
                ToastUtil.showMessage(getString(R.string.tips_error_account_mail))
                null
            }
        }else {
            try {
                accountNumber.split("@").run {
                    // AZD**@**.com
                    val sb : StringBuilder? = StringBuilder()
                    sb!!.append(if (this[0].length < 4) "${this[0]}**" else "${this[0].subSequence(0,3)}**")
                    sb.append("@**." )
                    sb.append(this[1].split(".", limit = 2)[1])
                    hidePartAccount = sb.toString()
                    getString(R.string.verification_tip_phone_or_mail,hidePartAccount)
                }
            }catch (e : Exception){
                finish()
                ToastUtil.showMessage(getString(R.string.tips_error_account_phone))
                null
            }
        }
    }

    /**
     * 接收服务返回的验证码
     */
    private var handler: Handler? = object : Handler() {
        // A MSG_RECEIVED_CODE message carries the code string in obj; putting it into the edit
        // text runs the TextWatcher, which redraws the boxes and may enable confirm.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SmsObserver.MSG_RECEIVED_CODE -> {
                    phone_verification_content_et.setText((msg.obj as String))
                    if (!Preferences.isHaveNotificationPermissions) {
                        Preferences.isHaveNotificationPermissions = true
                    }
                }
            }
        }
    }

    /**
     * 控件监听
     */
    private fun widgetListener(){

        // Confirm starts disabled and selected, the same pair setIsSelection uses for an
        // incomplete code.
        phone_verification_confirm_btn.isSelected = true
        phone_verification_confirm_btn.isEnabled = false
        phone_verification_content_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = phone_verification_content_et.text.toString().trim()
                val str1 = content.trim()
                if (content.length != str1.length){
                    phone_verification_content_et.setTextKeepState(str1)
                }else{
                    // Each edit redraws the boxes first and then updates the button state and
                    // contentEt.
                    contentEtChange(str1)
                    setIsSelection(str1)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        phone_verification_back.onTap {
            finish()
        }

        //根据进入方式发送对应验证码
        phone_verification_retransmission_btn.onTap {
            sendSms()
        }
    }

    private fun setIsSelection(content : String){
        // Only exactly six characters enable confirm; contentEt is updated in both cases, so
        // confirm always sends the latest text.
        if (content.length == 6){
            phone_verification_confirm_btn.isSelected = false
            phone_verification_confirm_btn.isEnabled = true
        }else{
            phone_verification_confirm_btn.isSelected = true
            phone_verification_confirm_btn.isEnabled = false
        }
        contentEt = content
    }

    /**
     * 改变输入框
     */
    private fun contentEtChange(content : String){
        // Every child of the layout is treated as one TextView box. All boxes are cleared, then
        // each character fills its box with the selected drawable, and when the code is shorter
        // than the box count a "|" cursor goes into the next box; e.g. six boxes and "123" show 1,
        // 2, 3 and then "|" in the fourth.
        val count = phone_verification_content_tv_layout.childCount
        val etMore = if (GlobalValue.isNight!!) R.drawable.textview_bottom_line_select_night else R.drawable.textview_bottom_line_select
        val etLess = if (GlobalValue.isNight!!) R.drawable.textview_bottom_line_default_night else R.drawable.textview_bottom_line_default
        for (i in 0 until count) {
            (phone_verification_content_tv_layout.getChildAt(i) as TextView).apply {
                setBackgroundResource(etLess)
                text = ""
            }
        }
        content.toCharArray().apply {
            forEachIndexed { index, c ->
                (phone_verification_content_tv_layout.getChildAt(index) as TextView).apply {
                    setBackgroundResource(etMore)
                    text = c.toString()
                }
            }
            if (size != count){
                (phone_verification_content_tv_layout.getChildAt(size) as TextView).apply {
                    text = "|"
                }
            }
        }
    }

    /**
     * 复制
     */
    private fun copy(label : String,context : String){
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label,context))
        // The copied text itself is shown as the toast.
        ToastUtil.showMessage(context)
    }



    /**
     * ViewModel监听
     */
    private fun viewModelListener(){
        viewModel.progressUpdate.observe(this, Observer {
            if (it!!)  progressShow() else  progressDismis()
        })
        viewModel.sendFailUpdate.observe(this, Observer {
            // A failed send stops the resend countdown.
            if (it!!)  stopCountdown()
        })
        viewModel.sendSuccessUpdate.observe(this, Observer {
            // The success message is chosen by an "@" in the account, not by pegeFlag.
            if (it!!)  ToastUtil.showMessage(if (account.contains("@")) R.string.labelSendMailCodeSuccessful else R.string.labelSendSmsCodeSuccessful)
        })
        viewModel.retrievePasswordSuccessUpdate.observe(this, Observer {
            if (it) {
                // Password retrieval returns the entered code and the account to the caller
                // instead of finishing the flow here.
                setResult(Activity.RESULT_OK,Intent().apply {
                    putExtra(VERIFICATION_CODE,contentEt)
                    putExtra(ACCOUNT,account)
                })
                finish()
            }
        })
        viewModel.loginSuccessUpdate.observe(this, Observer {
            if (it) {
                setResult(Activity.RESULT_OK,Intent().apply {
                    // The view model's account info is cast to Serializable so it can travel in
                    // the result intent.
                    putExtra(ACCOUNTINFO_BEAN,viewModel.accountInfoBean as Serializable)
                })
                finish()
            }
        })
        viewModel.registerSuccessUpdate.observe(this, Observer {
            if (it){
                // Registration opens the success screen with its register flag, then returns
                // RESULT_OK with an empty intent and closes this screen.
                startActivity(Intent(this, SuccessActvity::class.java).also { success ->
                    //跳转成功界面
                    success.putExtra(SuccessActvity.COME_IN_FLAG, SuccessActvity.REGISTER_FLAG)
                })
                setResult(Activity.RESULT_OK,Intent())
                finish()
            }
        })
    }


    private fun initObserverSms(){
    }

}
