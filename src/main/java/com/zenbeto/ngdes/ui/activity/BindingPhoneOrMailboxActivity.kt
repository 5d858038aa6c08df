/*
 * Collects a phone number or email address to bind or rebind, and switches the input mode using a
 * page flag read from the launching intent. Typed text goes to the view model's check methods, and
 * the view model's LiveData results drive the progress dialog, the country code label, the title
 * and input setup, and the submit step. Two activity results come back here: the country picker
 * updates the view model's country bean, and the verification screen returns account info that
 * opens the personal verification settings screen and closes this one. The tap on the confirm
 * button stores the account and area in fields that the check observers read later.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.bean.SelectCountryCodeBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.BindingPhoneViewModel
import com.zenbeto.ngdes.utils.onClick
import kotlinx.android.synthetic.main.binding_phone_layout.*

/** 绑定手机或者邮箱
 * <p>如果是修改绑定，就是重新绑定手机或者邮箱
 * <p>如果是绑定，就是第一次绑定手机或者邮箱
 * */
class BindingPhoneOrMailboxActivity : SkinBaseActivity() {
    override fun setLayout(): Int= R.layout.binding_phone_layout
    // Stays -1 until the intent is read, is compared with TITLE_FLAG_BIND to choose between the
    // bind and reset titles, and is forwarded on submit.
    var titleFlag: Int = -1
    companion object {
        val PAGE_FLAG="PAGE_FLAG"
        val MAILBOX=1
        val PHONE=2
    }
    // These hold the values read at tap time, and the check observers submit these values rather
    // than the current field text.
    private var account=""
    private var mobileArea=""
    private val viewModel by lazy { this.getViewModel(this, BindingPhoneViewModel::class.java) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled picker or verification screen leaves all state
        // unchanged.
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                SelectCountryCodeActivity.SELECT_COUNTRY_CODE->{
                    data?.apply {
                        // The nullable cast means a missing extra skips the update instead of
                        // throwing.
                        val countryBean =getSerializableExtra(SelectCountryCodeActivity.COUNTRY_BEAN) as SelectCountryCodeBean?
                        countryBean?.let {
                            viewModel.setNewCountryBean(it)
                        }
                    }
                }
                SecuritySettingActivity.FLAG->{
                    data?.let {
                        // Maps the verification screen's int flag to the settings screen's string
                        // flag; any other value leaves pageFlag empty, so no navigation happens,
                        // but accountInfo is still replaced.
                        val page_flag = it.getIntExtra(PersonalVerificationPhoneOrMailboxActivity.PAGE_FLAG,-1)
                        var pageFlag=""
                        if(page_flag==PersonalVerificationPhoneOrMailboxActivity.PHONE){
                            pageFlag=PersonalVerificationSettingActivity.PHONE
                        }else if(page_flag==PersonalVerificationPhoneOrMailboxActivity.MAILBOX){
                            pageFlag=PersonalVerificationSettingActivity.MAILBOX
                        }
                        // The cast is non-nullable, so a missing extra throws rather than storing
                        // null.
                        viewModel.accountInfo=it.getSerializableExtra(PersonalVerificationPhoneOrMailboxActivity.ACCOUNTINFO) as AccountInfoBean
                        if (pageFlag.isNotEmpty()){
                            goToPersonalVerificationSettingActivity(pageFlag)
                        }
                    }
                }
            }
        }
    }

    override fun init() {
        // The button starts disabled until the text watcher sees more than three characters.
        setSelected(isCanClick = false)
        //小部件监听
        widgetListener()
        viewModelUpdataListener()
        // The observers are registered before setPageFlag runs, so the resulting page flag update
        // sets up the title and input mode.
        initIntentData()
    }

    private fun initIntentData(){
        intent?.apply {
            val pageFlag=getIntExtra(PAGE_FLAG,-1)
            viewModel.setPageFlag(pageFlag)
            titleFlag=getIntExtra(PersonalVerificationSettingActivity.TITLE_FLAG,-1)
            viewModel.accountInfo=getSerializableExtra(PersonalVerificationSettingActivity.ACCOUNTINFO) as AccountInfoBean
        }
    }

    //小部件监听
    private fun widgetListener(){
        //返回
        back.onClick {
            // While progress is showing, back only dismisses it and does not close the screen.
            if (progressIsShowin()){
                progressDismis()
            }else {
                finish()
            }
        }
        //删除
        bp_del.onClick {
            bp_et.setText("")
        }
        //下一步
        bp_confirm_btn.onTap {
            account=bp_et.text.toString().trim()
            // The label text includes the "+" prefix set by the country observer, for example
            // "+86" for code 86.
            mobileArea=bp_country_num.text.toString()
            if (viewModel.isPhone()){
                viewModel.checkPhone(account,mobileArea)
            }else{
                viewModel.checkEmail(account)
            }
        }
        //选择国家
        bp_select_layout.onTap { toSelectCountryCodeActivity() }
        // Gaining focus turns the underline blue; losing focus is not handled, so the colour stays
        // blue.
        bp_et.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus){
                bp_line.setBackgroundResource(R.color.colorBlue)
                val str=bp_et.text.toString().trim()
                bp_del.visibility = if(str.isEmpty()) View.GONE else View.VISIBLE
            }
        }
        bp_et.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val str=bp_et.text.toString().trim()
                bp_del.visibility = if(str.isEmpty()) View.GONE else View.VISIBLE
                // The length check requires at least four trimmed characters, so "abc" keeps the
                // button disabled and "abcd" enables it.
                setSelected(isCanClick = str.isNotEmpty() && str.length>3)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }
    //viewModel更新监听
    private fun viewModelUpdataListener(){
        viewModel.progressUpdate.observe(this, Observer {
            if (it){
                progressShow()
            }else{
                progressDismis()
            }
        })

        viewModel.countryBeanUpadata.observe(this, Observer {
            // The label changes only when the update is true and a country bean is set.
            if(it) viewModel.countryBean?.apply {
                bp_country_num.text="+$code"
            }
        })

        viewModel.pageFlagUpadata.observe(this, Observer {
            if (it!=null){
                // In phone mode, TITLE_FLAG_BIND chooses the bind title with no warning, and any
                // other titleFlag shows the reset title and the warning. Email mode shows the
                // warning and hides the country selector whatever the titleFlag.
                page_title_text.text=if (viewModel.isPhone()){
                    bp_et.inputType=InputType.TYPE_CLASS_NUMBER
                    bp_et.hint=getString(R.string.emptyPhone)
                    bp_select_layout.visibility=View.VISIBLE
                    if(titleFlag==PersonalVerificationSettingActivity.TITLE_FLAG_BIND){
                        bp_warning_layout.visibility=View.GONE
                        getString(R.string.labelPhone)
                    }else{
                        bp_warning.text = getString(R.string.tips_bind_phone_warning)
                        bp_warning_layout.visibility=View.VISIBLE
                        getString(R.string.label_reset_phone)
                    }

                }else{
                    bp_warning_layout.visibility=View.VISIBLE
                    bp_et.inputType=InputType.TYPE_CLASS_TEXT
                    bp_et.hint=getString(R.string.emptyMail)
                    bp_select_layout.visibility=View.GONE
                    getString(R.string.labelBundEmail)
                }
            }
        })

        viewModel.checkEmailUpadata.observe(this, Observer {
            // Both checks end in the same submit with the stored values; for email, mobileArea is
            // still whatever the country label showed.
            if (it) submit(account,mobileArea)
        })
        viewModel.checkPhoneUpadata.observe(this, Observer {
            if (it) submit(account,mobileArea)
        })

    }
    //跳转至选择国家代码页
    private fun toSelectCountryCodeActivity(){
        startActivityForResult(
            Intent(this,SelectCountryCodeActivity::class.java),
            SelectCountryCodeActivity.SELECT_COUNTRY_CODE)
    }
    //设置按钮是否可点击状态
    private fun setSelected(isCanClick:Boolean){
        // isSelected is always the inverse of isEnabled, so the selected state gives the disabled
        // look.
        if(isCanClick){//可点击
            bp_confirm_btn.isEnabled = true
            bp_confirm_btn.isSelected = false
        }else{//不可点击
            bp_confirm_btn.isEnabled = false
            bp_confirm_btn.isSelected = true
        }
    }

    private fun submit(phoneOrMailboxNum:String,countryNum:String){
        Intent(this,PersonalVerificationPhoneOrMailboxActivity::class.java).apply {
            // These int constants are the ones onActivityResult maps back to the settings screen's
            // string flags.
            val pageFlag=if (viewModel.isPhone()) PersonalVerificationPhoneOrMailboxActivity.PHONE else PersonalVerificationPhoneOrMailboxActivity.MAILBOX
            putExtra(PersonalVerificationPhoneOrMailboxActivity.PAGE_FLAG,pageFlag)
            putExtra(PersonalVerificationPhoneOrMailboxActivity.ACCOUNT, phoneOrMailboxNum)
            putExtra(PersonalVerificationPhoneOrMailboxActivity.COUNTRY_NUM, countryNum)
            putExtra(PersonalVerificationSettingActivity.TITLE_FLAG, titleFlag)
            putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, viewModel.accountInfo)
            // The result comes back under SecuritySettingActivity.FLAG and is handled in
            // onActivityResult.
            startActivityForResult(this, SecuritySettingActivity.FLAG)
        }
    }
    //跳转至个人验证页
    private fun goToPersonalVerificationSettingActivity(pageFlag:String){
        // If accountInfo is null, nothing happens and this screen stays open.
        viewModel.accountInfo?.let {
            Intent(this,PersonalVerificationSettingActivity::class.java).apply {
                putExtra(PersonalVerificationSettingActivity.PAGE_FLAG,pageFlag)
                putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO,it)
                startActivity(this)
            }
            finish()
        }
    }

}
