/*
 * Confirms the order step: a buy calls confirmPay directly, while a sell shows VerifyOfPassDialog
 * and passes its callback value to releaseCoinByHttp.
 */
package com.zenbeto.ngdes.otc

import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog

class ConfirmReleaseOrPayAction(
    val activity: FiatOrderRecordDetailActivity,
    val buy: Boolean,
    val clientName: String
) : () -> Unit {

    override fun invoke() {
        if (buy) {
            activity.confirmPay()
        } else {
            VerifyOfPassDialog.newInstance {
                activity.detailViewModel.releaseCoinByHttp(it)
            }.show(activity.supportFragmentManager)
        }
    }

}
