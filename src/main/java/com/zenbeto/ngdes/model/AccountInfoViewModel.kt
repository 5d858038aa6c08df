/*
 * Loads the signed-in account's profile, copies it into persisted preferences and global state,
 * and reports progress, success and error through LiveData flags. fetchAccountInfo is the visible
 * path, with a progress flag and toasts. The public updataAccountInfo() sends the same request
 * silently. Both hand a non-null payload to the private updataAccountInfo(bean), which writes only
 * when a token is present. getKycLevel runs a separate Rx chain held in compositeDisposable, which
 * onCleared clears.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.bean.AuthLevelStatus
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class AccountInfoViewModel : BaseViewModel() {

    /**
     * Written by both fetch paths; the is* helpers read it and return false while it is null.
     */
    var accountInfo: AccountInfoBean? = null
    /**
     * These flags start as false and are set with postValue, so they can be updated from a
     * background thread.
     */
    val progressUpdate: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }
    val accountInfoSuccessUpdate by lazy { MutableLiveData<Boolean>(false) }
    val accountInfoErrorUpdate by lazy { MutableLiveData<Boolean>(false) }

    val authLevelStatus = MutableLiveData<AuthLevelStatus>()

    private val compositeDisposable = CompositeDisposable()

    fun fetchAccountInfo() {

        progressUpdate.postValue(true)

        // Progress is set back to false in both callbacks, so the indicator stops whichever one
        // runs.
        dispatchHttpResponse(HttpService.mHttpApi.getAccountInfoNew(emptyMap()),
            {
                progressUpdate.postValue(false)
                accountInfoErrorUpdate.postValue(true)
                ToastUtil.showMessage(it)
            }
        ) { result ->
            progressUpdate.postValue(false)
            // A successful response with null data still counts as an error and shows the server
            // message.
            NetUtil.checkSuccess(res = result, success = { t, msg ->
                if (t?.data != null) {
                    accountInfo = t.data
                    accountInfo?.let { updataAccountInfo(it) }
                    accountInfoSuccessUpdate.postValue(true)
                } else {
                    accountInfoErrorUpdate.postValue(true)
                    ToastUtil.showMessage(msg)
                }
            }, {t, msg->
                accountInfoErrorUpdate.postValue(true)
                // 30001: the user has to sign in again
                if (t?.code == "30001") {
                    // This flag comes from BaseViewModel; the error flag and toast are still
                    // raised alongside it.
                    needSigninLiveData.postValue(true)
                }
                ToastUtil.showMessage(msg)
            })
        }
    }

    /**
     * Repeats the fetch with no progress, error flags or toasts; failures and empty data are
     * ignored.
     */
    fun updataAccountInfo() {
        dispatchHttpResponse(HttpService.mHttpApi.getAccountInfoNew(emptyMap()),
            {}
        ) { result ->
            NetUtil.checkSuccess(res = result, success = { t, _ ->
                if (t?.data != null) {
                    accountInfo = t.data
                    accountInfo?.let { updataAccountInfo(it) }
                }
            })
        }
    }

    private fun updataAccountInfo(accountInfo: AccountInfoBean) {
        // Without a token nothing is written, so preferences and GlobalValue keep their earlier
        // values.
        if (!accountInfo.token.isNullOrEmpty()) {
            com.zenbeto.ngdes.utils.Preferences.recommendUrl = accountInfo.recommendUrl ?: ""
            com.zenbeto.ngdes.utils.Preferences.recommendCode = accountInfo.recommendCode ?: ""
            com.zenbeto.ngdes.utils.Preferences.clientId = accountInfo.clientId ?: ""
            com.zenbeto.ngdes.utils.Preferences.token = accountInfo.token ?: ""
            // Stored as a string: a merchantId of 0 gives "false", and any other value, such as
            // 42, gives "true".
            Preferences.otcMerchant = (accountInfo.merchantId != 0L).toString()
            GlobalValue.recommendUrl = accountInfo.recommendUrl ?: ""
            GlobalValue.recommendCode = accountInfo.recommendCode ?: ""

            GlobalValue.loginBean = accountInfo
            Timber.d("loginbin-------------")
        }
    }

    fun isBindMail(): Boolean {
        return !accountInfo?.email.isNullOrEmpty()
    }

    private fun isOpenAccount(): Boolean {
        return accountInfo?.isAccountOpened == true
    }

    private fun isBindGoogle(): Boolean {
        return accountInfo?.isBindGoogleCode == true
    }

    fun isBindPhone(): Boolean {
        return accountInfo?.isBindPhone == true
    }

    fun getKycLevel() {
        // stopLoading runs in doFinally, so loading ends after either success or error.
        startLoading()
        compositeDisposable.add(
                HttpService.mHttpApi.getAuthLevelStatus(emptyMap(), Header.tokenHeader)
                        .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
                        .doFinally { stopLoading() }
                        .subscribeBy(
                                onError = defaultErrorAction,
                                onSuccess = { s ->
                                    authLevelStatus.value = s.data
                                }
                        )

        )
    }

    override fun onCleared() {
        // Clearing disposes pending KYC requests, so their callbacks do not run after the
        // ViewModel is gone.
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * Checks the token in GlobalValue, not the token inside accountInfo.
     */
    fun needSignin() = GlobalValue.token.isEmpty()

    fun checkLogin(signin: () -> Unit, block: () -> Unit) {
        if (needSignin()) signin() else block()
    }
}
