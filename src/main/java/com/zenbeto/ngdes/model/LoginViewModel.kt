/*
 * Runs a two-step login: login asks the server for a salt (randomCode and randomId) for the
 * account, then sgnIn derives two password values from it and sends the second request. On success
 * the returned bean, the account id and a JSON copy of the request map are kept in fields, and
 * loginSuccessUpdate is posted true. Every failure path posts progressUpdate false and toasts a
 * message. storage is a separate call that reads the account field set by preservation, so it
 * gives the intended result only after a successful login.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.bean.LoginBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.md5
import com.zenbeto.ngdes.utils.rsa
import com.zenbeto.ngdes.utils.sha256
import timber.log.Timber

class LoginViewModel : BaseViewModel() {

    /**
     * 登录成功信号
     */
    val loginSuccessUpdate by lazy { MutableLiveData<Boolean>(false) }

    /**
     * 登录请求时等待
     */
    val progressUpdate by lazy { MutableLiveData<Boolean>(false) }
    var data: AccountInfoBean? = null
    var account: String = ""
    var param: String = ""

    /**
     * @param account     登录账号
     * @param password    登录密码
     * @param validate    验证器signature
     */
    fun login(account: String, password: String, validate: String) {
        // Salt step: on success a null randomCode or randomId falls back to "" before sgnIn runs;
        // network errors and non-success results both clear the progress flag.
        dispatchHttpResponse(
            http = HttpService.mHttpApi.getLoginSalt(mapOf("accountId" to account)),
            errorBlock = {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            },
            block = {
                NetUtil.checkSuccess(it, success = { it, r ->
                    sgnIn(
                        account,
                        password,
                        randomCode = it!!.data.randomCode ?: "",
                        randomId = it.data.randomId ?: "",
                        validate = validate
                    )
                }, error = { it, r ->
                    progressUpdate.postValue(false)
                    ToastUtil.showMessage(r)
                })

            }
        )
    }

    /**
     * 第二步登录
     * @param randomCode   第一步登录获取到的随机码
     * @param randomId     第一步登录获取到的随机id
     */
    internal fun sgnIn(account: String, password: String, randomCode: String, randomId: String, validate: String) {
        // psd1 is shared by both values, which differ only in the sha256 argument (the account, or
        // ""); each result then goes through rsa with randomCode and is sent as "password" or
        // "newPassword".
        val psd1 = password.md5()
        val psd2 = psd1.sha256(account)
        val psd3 = psd1.sha256("")
        val wPsd1 = psd2.rsa(randomCode)
        val wPsd2 = psd3.rsa(randomCode)
        val map = HashMap<String, String>()
        with(map)
        {
            this["accountId"] = account
            this["password"] = wPsd1
            this["newPassword"] = wPsd2
            this["validate"] = validate
            this["randomId"] = randomId
        }
        // If the response has no data, nothing is stored and loginSuccessUpdate is never set to
        // true.
        dispatchHttpResponseNew(
            http = HttpService.mHttpApi.sgnInNew(map),
            error = {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            },
            success = {

                    Timber.d("asdfasdfsadf     sgnIn   success")
                    it.data?.let { bean ->
                        map["loginKey"] = bean.loginKey
                        preservation(bean.accountId, bean, Gson().toJson(map))
                    }
            }
        )
    }

    /**
     *  存储监听登录结果(存储登录的账号信息 密码,更新登录成功状态)
     */
    private fun preservation(account: String, data: AccountInfoBean, param: String) {
        // The fields are set before the success signal so observers that read them see this
        // login's values.
        this.data = data
        this.account = account
        this.param = param
        Timber.d("asdfasdfsadf     preservation   ")
        loginSuccessUpdate.postValue(true)
    }

    fun storage(data: AccountInfoBean) {
        with(Preferences) {
            // This is the field set by preservation, not a parameter, so it stays "" if no login
            // has succeeded.
            this.account = (this@LoginViewModel.account)
            this.recommendUrl = (data.recommendUrl.toString())
            this.recommendCode = (data.recommendCode.toString())
            this.clientId = (data.clientId ?: "")
            // Stored as text: a merchantId of 0L gives "false", and any other value gives "true".
            this.otcMerchant = (data.merchantId != 0L).toString()
            GlobalValue.loginBean = data
        }
    }
}
