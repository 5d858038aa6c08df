/*
 * Each invocation calls the shared signin helper with the held MarketDetailActivity.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.utils.signin

internal class WidgetSigninAction6(private val activity: MarketDetailActivity) : Function0<kotlin.Unit> {
    override fun invoke() {
        signin(activity)
    }
}
