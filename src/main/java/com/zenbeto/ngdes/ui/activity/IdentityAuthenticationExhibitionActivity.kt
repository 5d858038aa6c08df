/*
 * Shows the user's identity-verification status and fills the permission and tip lists that go
 * with it. Each onResume asks the account view model to fetch account info, and only a successful
 * fetch triggers the auth-level request whose status code picks the layout. The two ArrayLists are
 * shared with their adapters, so setCertifiedState refills them in place and notifies instead of
 * swapping adapters. Tapping the status name or the submit button re-requests the status before
 * opening the edit screen, and any response that needs sign-in opens sign-in and closes this
 * screen.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.SimpleSpotAdapter
import com.zenbeto.ngdes.adapter.SimpleSymbolAdapter
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.SimpleBean
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.AccountTool
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.utils.subscribeBy
import com.zenbeto.ngdes.utils.textColor
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.identity_exhibition_layout.*

class IdentityAuthenticationExhibitionActivity : SkinBaseActivity() {
    // Ties each Rx subscription to this activity's lifecycle, so a request is disposed at the
    // matching end event and a late response never touches destroyed views.
    private val scopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this)
    }
    private val accountViewModel by lazy {
        getViewModel(this, AccountInfoViewModel::class.java)
    }
    // Both lists are the backing data of the adapters below; clear and addAll on them, never
    // reassign, or the adapters keep showing the old instances.
    private val userTipsList = ArrayList<SimpleBean>()
    private val userPermissionList = ArrayList<SimpleBean>()
    // Lazily built, so the adapter first exists when initRecyclerView attaches it, holding the
    // same list reference that setCertifiedState later mutates.
    private val simpleSymbolAdapter by lazy { SimpleSymbolAdapter(userPermissionList) }
    private val simpleSpotAdapter by lazy {
        SimpleSpotAdapter(userTipsList)
    }

    override fun setLayout(): Int {
        return R.layout.identity_exhibition_layout
    }

    // Adapters must be attached before any status response arrives, because the render path calls
    // notifyDataSetChanged through the list adapters and skips the call when an adapter is null.
    override fun init() {
        page_title_text.text = getString(R.string.labelAuthorize)
        initRecyclerView()
        widgetListener()
        viewModelUpdataListener()
        subscribeAccountInfo()
        initData()
    }

    private fun subscribeAccountInfo() {
        accountViewModel.apply {
            // Mirrors the view model's loading flag onto the progress dialog; true shows it, false
            // dismisses it.
            progressUpdate.observe(this@IdentityAuthenticationExhibitionActivity, Observer {
                if (it) {
                    progressShow()
                } else {
                    progressDismis()
                }
            })
            // A true value starts the status request; the flag is then reset to false so a
            // redelivered value, for example when the observer reattaches, does not fire a second
            // request.
            accountInfoSuccessUpdate.observe(this@IdentityAuthenticationExhibitionActivity, Observer {
                if (it) {
                    getAuthenticateInfo()
                    accountInfoSuccessUpdate.value = false
                }
            })
            needSigninLiveData.observe(this@IdentityAuthenticationExhibitionActivity, Observer {
                if (it) {
                    signin(this@IdentityAuthenticationExhibitionActivity)
                    finish()
                }
            })
        }
    }

    // Fetching here rather than in init refreshes the status each time the screen returns, such as
    // after coming back from the edit screen.
    override fun onResume() {
        super.onResume()
        accountViewModel.apply {
            fetchAccountInfo()
        }
    }

    // Renders the status page from a fresh auth-level response; errors go to defaultErrorAction,
    // and a response that is neither sign-in nor success only toasts its message when one is
    // present.
    fun getAuthenticateInfo() {
        HttpService.mHttpApi.getAuthLevelStatus(emptyMap(), Header.tokenHeader)
            .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
            .doFinally {
            }
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribeBy(defaultErrorAction) {
                when {
                    it.needSignin() -> {
                        signin(this@IdentityAuthenticationExhibitionActivity)
                        finish()
                    }
                    it.success() -> {
                        it.data.apply {
                            // Only "0", "1" and "3" are matched; every other code, including an
                            // unknown one, is shown as verified through the else branch.
                            when (identityAuthStatus) {
                                "1" -> {//审核中
                                    identity_exhibition_state_name.text =
                                        getString(R.string.authorizing) + "…"
                                    // The empty block leaves the status name with no action while
                                    // this state is shown.
                                    identity_exhibition_state_name.onTap {
                                    }
                                    identity_exhibition_state_arrow.visibility = View.GONE
                                    identity_exhibition_submit_btn.visibility = View.GONE

                                    identity_exhibition_state_ic.visibility = View.GONE
                                    identity_refuse_layout.visibility = View.GONE
                                    identity_permission_layout.visibility = View.VISIBLE
                                    // Runs after the branch's own visibility changes;
                                    // setCertifiedState(false) recolours the text, refills both
                                    // lists and rebinds the submit button, but leaves arrow,
                                    // button and refuse-layout visibility as set above.
                                    setCertifiedState(false)
                                }

                                "0" -> {//未认证
                                    identity_refuse_layout.visibility = View.GONE
                                    identity_exhibition_state_ic.visibility = View.VISIBLE
                                    identity_exhibition_submit_btn.text =
                                        getString(R.string.labelGoSecurity)
                                    identity_exhibition_submit_btn.visibility = View.VISIBLE
                                    identity_exhibition_state_arrow.visibility = View.VISIBLE
                                    identity_exhibition_state_name.text =
                                        getString(R.string.labelGoSecurity)
                                    // In this state the status name and the submit button both
                                    // start the same flow.
                                    identity_exhibition_state_name.onTap {
                                        startAuthenticate()
                                    }
                                    setCertifiedState(false)
                                }

                                "3" -> {//认证失败
                                    identity_exhibition_state_name.text =
                                        getString(R.string.labelReAuthorize)
                                    identity_exhibition_state_name.onTap {
                                        startAuthenticate()
                                    }
                                    identity_permission_layout.visibility = View.GONE
                                    identity_exhibition_state_ic.visibility = View.VISIBLE
                                    identity_exhibition_state_arrow.visibility = View.VISIBLE
                                    identity_exhibition_submit_btn.visibility = View.VISIBLE
                                    identity_exhibition_submit_btn.text =
                                        getString(R.string.labelReAuthorize)
                                    // Shows the refuse layout again after the permission layout is
                                    // hidden; a null reason falls back to the default text.
                                    displayRefuseReason(reason)
                                    setCertifiedState(false)
                                }

                                else -> {
                                    // setCertifiedState(true) sets the text, colour, icon and
                                    // hides the submit button, arrow and refuse layout itself.
                                    identity_exhibition_state_ic.visibility = View.VISIBLE
                                    setCertifiedState(true)
                                }
                            }
                            // Stores the server's remaining face-check count on every successful
                            // response, whatever the status.
                            Preferences.authenticationLiveTimes =
                                this.remainingFaceCount
                        }
                    }
                    else -> {
                        it.message?.let {
                            ToastUtil.showMessage(it)
                        }
                    }
                }
            }
    }

    // Fetches the status again instead of reusing the last render, so the count and face-auth flag
    // passed on are current.
    fun startAuthenticate() {
        HttpService.mHttpApi.getAuthLevelStatus(emptyMap(), Header.tokenHeader)
            .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
            .doFinally {
            }
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribeBy(defaultErrorAction) {
                it?.let {
                    when {
                        it.needSignin() -> { //重新登录
                            signin(this@IdentityAuthenticationExhibitionActivity)
                            finish()
                        }
                        it.success() -> {
                            val result = it.data
                            Preferences.authenticationLiveTimes =
                                result.remainingFaceCount
                            val intent = Intent(
                                this@IdentityAuthenticationExhibitionActivity,
                                IdentityAuthenticationEditActivity::class.java
                            )
                            intent.putExtra(
                                IdentityAuthenticationEditActivity.AUTHENTICATION_TYPE,
                                if (result.isFaceAuth == "0") {
                                    IdentityAuthenticationEditActivity.AUTHENTICATION_SECONDE
                                } else {
                                    IdentityAuthenticationEditActivity.AUTHENTICATION_FIRST
                                }
                            )
                            startActivity(intent)
                        }
                        else -> {
                            it.message?.let {
                                ToastUtil.showMessage(it)
                            }
                        }
                    }
                }
            }
    }

    /**
     * 鉴权失败原因
     */
    fun displayRefuseReason(reason: String?) {
        // Builds a new single-item adapter on each call, so repeated rejections replace the shown
        // reason rather than append to it.
        identity_refuse_layout.visibility = View.VISIBLE

        val reasonBean = SimpleBean()
        // A false state marks the reason as a negative entry in SimpleSymbolAdapter, matching how
        // unmet permissions are built.
        reasonBean.state = false
        reasonBean.content =
            reason ?: getString(R.string.tips_identity_authenticate_reason_default)
        identity_refuse_list.adapter = SimpleSymbolAdapter(arrayListOf(reasonBean))
    }


    private fun initData() {
    }

    private fun viewModelUpdataListener() {}

    private fun widgetListener() {
        back.onTap {
            finish()
        }
    }

    private fun initRecyclerView() {
        identity_exhibition_my_authority_list.adapter = simpleSymbolAdapter
        identity_exhibition_not_certified_list.adapter = simpleSpotAdapter
    }

    /**
     * 设置认证状态 true : 通过 false : 不通过
     */
    fun setCertifiedState(certificatState: Boolean) {
        // Every branch of the status render ends here, so this decides the colour, icon, list
        // contents and which detail layout shows.
        if (certificatState) {
            identity_exhibition_state_ic.setBackgroundResource(R.drawable.ic_answer_checked)
            identity_exhibition_not_certified_list.visibility = View.GONE
            identity_exhibition_certified_layout.visibility = View.VISIBLE
            identity_exhibition_submit_btn.visibility = View.GONE
            displayAccountInfo()
            // Replaced in place so simpleSymbolAdapter, which holds this list, sees the new
            // entries after the notify below.
            userPermissionList.clear()
            userPermissionList.addAll(getPermissionPassCertificate())
            identity_exhibition_my_authority_list.adapter?.notifyDataSetChanged()
            identity_exhibition_state_name.text = getString(R.string.authorized)
            identity_exhibition_state_name.textColor(R.color.colorBlue)
            // Replaces the tap action set by an earlier unverified render, so tapping the verified
            // status does nothing.
            identity_exhibition_state_name.onTap {
            }
            identity_exhibition_state_arrow.visibility = View.GONE
            identity_refuse_layout.visibility = View.GONE

        } else {
            identity_exhibition_state_ic.setBackgroundResource(R.mipmap.ic_warning_red)
            identity_exhibition_not_certified_list.visibility = View.VISIBLE
            identity_exhibition_certified_layout.visibility = View.GONE
            // The tips list is refilled only when unverified; when verified it keeps its old items
            // but its view is hidden.
            userTipsList.clear()
            userTipsList.addAll(getUserTips())
            userPermissionList.clear()
            userPermissionList.addAll(getPermissionUnCertificate())
            identity_exhibition_my_authority_list.adapter?.notifyDataSetChanged()
            identity_exhibition_not_certified_list.adapter?.notifyDataSetChanged()
            identity_exhibition_state_name.textColor(R.color.colorNegative)
            // Rebinding on every unverified render keeps the button pointed at startAuthenticate
            // even after the text changes between go-verify and re-verify.
            identity_exhibition_submit_btn.onTap {
                startAuthenticate()
            }
        }
    }

    /**
     * 通过的账户信息
     */
    private fun displayAccountInfo() {
        // With no login bean nothing is written and the fields keep their previous text; missing
        // name, country and card number fall back to the default text, but clientId is set as is.
        GlobalValue.loginBean?.apply {
            identity_exhibition_uid.text = clientId
            identity_exhibition_name.text = clientName ?: getString(R.string.msg_default_content)
            identity_exhibition_account.text = AccountTool().maskAccount
            identity_exhibition_country.text = country ?: getString(R.string.msg_default_content)
            identity_exhibition_certificate.text =
                identifiedCardNo ?: getString(R.string.msg_default_content)
        }
    }

    /**
     * 我的权限权益，已验证通过
     */
    private fun getPermissionPassCertificate(): Collection<SimpleBean> {
        // Every entry is built with state true, one bean per string of the array in array order;
        // an empty array gives an empty list.
        val list = ArrayList<SimpleBean>()
        resources.getStringArray(R.array.certificate_pass_permission).forEach {
            val bean = SimpleBean()
            bean.content = it
            bean.state = true
            list.add(bean)
        }
        return list
    }

    /**
     * 我的权限权益，未验证通过
     */
    private fun getPermissionUnCertificate(): Collection<SimpleBean> {
        val list = ArrayList<SimpleBean>()
        val permissions = resources.getStringArray(R.array.certificate_undo_permission)
        permissions.forEachIndexed { index, it ->
            val bean = SimpleBean()
            bean.content = it
            // Only the last entry is marked true; for a three-item array the states are false,
            // false, true, and a one-item array gives a single true.
            bean.state = index == permissions.lastIndex
            list.add(bean)
        }
        return list
    }

    /**
     * 未认证时的提示
     */
    private fun getUserTips(): Collection<SimpleBean> {
        // Tips leave state unset, so the bean's default state applies.
        val list = ArrayList<SimpleBean>()
        resources.getStringArray(R.array.certificate_undo_tips).forEach {
            val bean = SimpleBean()
            bean.content = it
            list.add(bean)
        }
        return list
    }
}
