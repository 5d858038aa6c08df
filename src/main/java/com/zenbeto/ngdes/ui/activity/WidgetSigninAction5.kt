/*
 * Callback that passes the held MarketDetailActivity to signin on each invocation.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.utils.signin

internal class WidgetSigninAction5(private val activity: MarketDetailActivity) : Function0<kotlin.Unit> {
    override fun invoke() {
        signin(activity)
    }
}
