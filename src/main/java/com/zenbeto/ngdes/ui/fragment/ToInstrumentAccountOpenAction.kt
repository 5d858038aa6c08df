/*
 * Opens PerpetualHistoricalRecordsActivity with a recommend URL when one can be found, and
 * otherwise shows a please-login-again toast.
 */
package com.zenbeto.ngdes.ui.fragment

import android.content.Intent

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.ui.activity.PerpetualHistoricalRecordsActivity
import com.zenbeto.ngdes.utils.ToastUtil

internal class ToInstrumentAccountOpenAction(private val fragment: PerpetualTradeFragment) : (() -> Unit) {
    override fun invoke() {
        // Global recommend URL first, otherwise the one from the login bean
        val recommendUrl = try {
            // An empty or null global URL falls through to the login bean, and a null loginBean
            // gives null.
            GlobalValue.recommendUrl.takeUnless { it.isNullOrEmpty() }
                ?: GlobalValue.loginBean?.recommendUrl
        } catch (e: Exception) {
            ""
        }.takeUnless { it.isNullOrEmpty() }
        // For example, an empty global URL with no login bean reaches this check as null and takes
        // the toast branch.
        if (recommendUrl != null) {
            fragment.setDefaultDataHandicapview {
                // The activity starts only inside the block given to setDefaultDataHandicapview,
                // with the URL stored under the RECOMMEND_URL key.
                Intent(fragment.context, PerpetualHistoricalRecordsActivity::class.java).also { intent ->
                    intent.putExtra(
                        PerpetualHistoricalRecordsActivity.RECOMMEND_URL,
                        recommendUrl
                    )
                    fragment.startActivity(intent)
                }

            }
        } else {
            ToastUtil.showMessage(R.string.label_please_login_again)
        }
    }
}
