package com.zenbeto.ngdes

import com.google.gson.Gson
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.model.LoginViewModel
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.utils.Preferences

const val DEMO_LOGIN = "demo@example.com"
const val DEMO_PASSWORD = "Demo1234"

/**
 * Signs an account of the stand-in in (the seeded demo account by default) and stores the login
 * the way LoginActivity does once its second step returns: LoginViewModel.storage with the
 * server's account info (GlobalValue.loginBean, token, Preferences) and Preferences.loginSuccessAccount.
 * Call after StandIn.start() and Application.onCreate (in @Before or the test). Returns the stored bean.
 */
fun signIn(login: String = DEMO_LOGIN, password: String = DEMO_PASSWORD): AccountInfoBean {
    val state = StandIn.state
    val token = state.signIn(login, password) ?: throw AssertionError("no such account in the stand-in: $login")
    val gson = Gson()
    val bean = gson.fromJson(gson.toJson(state.accountInfo(state.account(token)!!, token)), AccountInfoBean::class.java)
    LoginViewModel().apply { account = login }.storage(bean)
    Preferences.loginSuccessAccount = login
    return bean
}

/**
 * Forgets the login the way a log-out does (GlobalValue.outLogin). GlobalValue keeps a login in
 * memory for the rest of the Robolectric sandbox, which later test classes share: call it in @After.
 */
fun signOut() = GlobalValue.outLogin()
