/*
 * Decides which follow-up action the user should get, based on login and account state. The checks
 * either read the stored token or fetch account info over HTTP on the IO scheduler and handle the
 * reply on the Android main thread. Then at most one of the caller's callbacks runs.
 * checkUserStatus is curried: it takes four (flag, callback) pairs in a fixed order, and the
 * public wrappers supply those pairs for each screen. The code reads Preferences.token and writes
 * Preferences.phone, Preferences.clientId and GlobalValue.loginBean, so later checks see what
 * earlier ones stored.
 */
package com.zenbeto.ngdes.utils

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.Log
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.model.service.HttpService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * True only when no token is stored locally; the server may still reject a non-empty token, which
 * the response handlers treat separately.
 */
private fun needSignin() = Preferences.token.isEmpty()

/**
 * Reads only the stored token, while the two-callback overload below asks GlobalValue.isLogin()
 * instead.
 */
fun checkLogin() = Preferences.token.isNotEmpty()

/**
 * 没有 token：login
 * 获取账户信息成功：foo
 * 请求出错：error(null)
 */
fun checkAccountStatus(
    login: () -> Unit,
    foo: (AccountInfoBean) -> Unit,
    error: (String?) -> Unit,
) {
    // With no token no request is made, and login runs at once on the calling thread.
    if (needSignin()) {
        login.invoke()
    } else {
        // The parameter map is empty; results are observed on the main thread, so the callbacks
        // may touch UI.
        HttpService.mHttpApi.getAccountInfoNew(emptyMap())
            .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
            .subscribeBy(
                onError = {
                    Log.error(it)
                    error.invoke(null)
                },
                onSuccess = {
                    if (it.success()) {
                        foo.invoke(it.data)
                    } else if (!it.needSignin()) {
                        // A failed reply that does not ask for sign-in passes the server message
                        // to error, whereas a network or parsing failure in onError passes null.
                        Log.error(it.message)
                        error.invoke(it.message)
                    } else {
                        // The server reported the session as needing sign-in even though a local
                        // token existed.
                        login.invoke()
                    }
                }
            )
    }
}

/**
 * Routes purely on GlobalValue.isLogin(); no request is made.
 */
fun checkLogin(login: () -> Unit, foo: () -> Unit) {
    if (GlobalValue.isLogin()) {
        foo.invoke()
    } else {
        login.invoke()
    }
}
/**
 * foo 动作走到最后执行
 * needCheckLogin:true 按照用户心里预期，token没有过期->已登陆
 * 没有手机号：bindPhone 弹窗
 * 手机号已绑定：foo
 */
fun checkPhone(
    token: Map<String, String> = Header.tokenHeader,
    needCheckLogin: Boolean = true,
    login: () -> Unit = {},
    bindPhone: () -> Unit = {},
    foo: () -> Unit = {},
) {
    // No local token check happens first, so login can only be chosen after a successful reply
    // that shows no phone bound.
    HttpService.mHttpApi.getAccountInfoNew(emptyMap())
        .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
        .subscribeBy(
            onError = {
                Timber.e(it)
            },
            onSuccess = {
                if (it.success()) {
                    val accountInfoBean = it.data
                    // The masked phone is cached on every successful reply, whichever callback
                    // follows; null is stored as an empty string.
                    Preferences.phone = it.data.maskPhone ?: ""
                    if (accountInfoBean.isBindPhone) {
                        foo.invoke()
                    } else if (needCheckLogin && needSignin())
                        login.invoke()
                    else bindPhone.invoke()
                } else {
                    // Failed replies, including ones needing sign-in, are only logged, and no
                    // callback runs.
                    Timber.e(it.message)
                }
            }
        )
}

/**
 * foo 动作走到最后执行
 * 没有 token：login
 * 没有绑定 google 验证：bindGoogle 弹窗
 * google 验证已绑定：foo
 */
fun checkGoogleCode(
    token: Map<String, String> = Header.tokenHeader,
    login: () -> Unit = {},
    bindGoogle: () -> Unit = {},
    foo: () -> Unit = {},
) {
    // Same flow as checkPhone but keyed on isBindGoogleCode, and the token check before bindGoogle
    // is unconditional.
    HttpService.mHttpApi.getAccountInfoNew(emptyMap())
        .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
        .subscribeBy(
            onError = {
                Timber.e(it)
            },
            onSuccess = {
                if (it.success()) {
                    val accountInfoBean = it.data
                    Preferences.phone = it.data.maskPhone ?: ""
                    if (accountInfoBean.isBindGoogleCode) {
                        foo.invoke()
                    } else if (needSignin())
                        login.invoke()
                    else bindGoogle.invoke()
                } else {
                    Timber.e(it.message)
                }
            }
        )
}

// Callers pass login first, by position too, so these do not take checkUserStatus's onDoFinally.
fun checkLoginState(
    login: () -> Unit = {},
    foo: () -> Unit,
) = checkUserStatus(login = login, foo = foo)(false, {})(false, {})(false, {})(false, {})

/**
 * Only account opening is checked; the other three pairs are disabled.
 */
fun checkLoginState(
    login: () -> Unit = {},
    openAccount: () -> Unit,
    foo: () -> Unit,
) = checkUserStatus(login = login, foo = foo)(true, { openAccount.invoke() })(false, {})(false, {})(false, {})

/**
 * Enables the opening, all-verify and limit checks; the phone-or-Google check stays off.
 */
fun checkAccountLimit(
    login: () -> Unit = {},
    foo: () -> Unit,
    openAccount: () -> Unit,
    bindSecurityAuthentic: () -> Unit,
    limitBlock: () -> Unit,
) = checkUserStatus(login = login, foo = foo, needCheckLimit = true, limitBlock = limitBlock)(true, { openAccount.invoke() })(false, {})(
    true,
    { bindSecurityAuthentic.invoke() }
)(false, {})

/**
 * Checks opening, asset password and all-verify. Because all-verify is tested before the asset
 * password, a user missing both gets bindSecurityAuthentic once for the verify gap, and the same
 * callback also covers the password.
 */
fun checkAssetPassword(
    login: () -> Unit = {},
    foo: () -> Unit,
    openAccount: () -> Unit,
    bindSecurityAuthentic: () -> Unit,
) = checkUserStatus(login = login, foo = foo)(true, { openAccount.invoke() })(
    false,
    { bindSecurityAuthentic.invoke() }
)(true, { bindSecurityAuthentic.invoke() })(true, { bindSecurityAuthentic.invoke() })

/**
 * 检测用户信息
 * 依次传入：(是否需要开户, openAccount)(是否校验手机号/google验证码, bindPhoneOrGoogle)
 * (是否校验资产密码, setAssetPwd)(是否校验全部安全认证, bindVerify)
 * 没有 token 直接 login，全部校验通过后执行 foo
 */
private fun checkUserStatus(
    onDoFinally: () -> Unit = {},
    login: () -> Unit = {},
    foo: () -> Unit,
    needCheckLimit: Boolean = false,
    limitBlock: () -> Unit = {},
): (Boolean, () -> Unit) -> (Boolean, () -> Unit) -> (Boolean, () -> Unit) -> (Boolean, () -> Unit) -> Unit =
    { needOpenAccount: Boolean, openAccount: () -> Unit ->
        { needCheckPhoneOrGoogle: Boolean, bindPhoneOrGoogle: () -> Unit ->
            { needAssetPwd: Boolean, setAssetPwd: () -> Unit ->
                { needCheckAllVerify: Boolean, bindVerify: () -> Unit ->
                    if (needSignin()) {
                        // Nothing runs until the fourth pair is applied; then an empty token goes
                        // straight to login without a request.
                        login.invoke()
                    } else {
                        // doFinally fires onDoFinally after either success or error, but never on
                        // the empty-token path above.
                        HttpService.mHttpApi.getAccountInfoNew(emptyMap())
                            .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
                            .doFinally(onDoFinally)
                            .subscribeBy(
                                onError = {
                                    Timber.e(it)
                                },
                                onSuccess = {
                                    when {
                                        it.success() -> {
                                            val accountInfoBean = it.data
                                            // The fresh account is stored globally before
                                            // branching, so any callback invoked below already
                                            // sees it.
                                            GlobalValue.loginBean = accountInfoBean
                                            /**
                                             *规则：
                                             *是否需要开户
                                             *是否绑定手机号/google验证码
                                             *是否绑定手机号&&google验证码
                                             *是否操作受限
                                             *是否设置资产保险柜
                                             */
                                            when {
                                                // Only the first matching branch runs, in order:
                                                // opening, phone-or-Google, all-verify, limit, asset
                                                // password. For example, an unopened account with no
                                                // asset password and both flags true triggers
                                                // openAccount only.
                                                !accountInfoBean.isAccountOpened && needOpenAccount -> openAccount.invoke()
                                                !accountInfoBean.isBindPhoneOrGoogleCode && needCheckPhoneOrGoogle ->
                                                    bindPhoneOrGoogle.invoke()
                                                !accountInfoBean.isBindAllVerify && needCheckAllVerify ->
                                                    bindVerify.invoke()
                                                // Limit blocking needs all three: the caller enabled
                                                // it, operationForbid is set, and tag equals 0.
                                                needCheckLimit &&
                                                        accountInfoBean.operationForbid &&
                                                        accountInfoBean.tag == 0 -> limitBlock.invoke()
                                                !accountInfoBean.isSetAssetPass && needAssetPwd ->
                                                    setAssetPwd.invoke()
                                                else -> foo.invoke()
                                            }
                                            // 客户端ID
                                            Preferences.clientId = accountInfoBean.clientId ?: ""
                                        }
                                        // Global login state is cleared before login so stale
                                        // account data is not reused.
                                        it.needSignin() -> {
                                            GlobalValue.outLogin()
                                            login.invoke()
                                        }
                                        else -> {
                                            // Other failures are only logged; no callback or login
                                            // runs.
                                            Timber.e(it.message)
                                        }
                                    }
                                }
                            )
                    }
                }
            }
        }
    }
