/*
 * When account loading reports true, starts the release-or-pay confirmation on the activity with
 * the order direction and client name.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.Observer
import com.zenbeto.ngdes.model.AccountInfoViewModel

class AccountLoadedObserver(
    private val model: AccountInfoViewModel,
    private val activity: FiatOrderRecordDetailActivity
) : Observer<Boolean> {

    override fun onChanged(loaded: Boolean) {
        if (loaded) {
            val bean = activity.detailViewModel.detail.value
            if (bean != null) {
                // Only "0" means buy; any other direction, null included, is a sell.
                val buy = bean.tradeDirection == "0"
                val name = model.accountInfo?.clientName
                if (name != null) {
                    activity.confirmReleaseOrPay(buy, name)
                }
            }
        }
    }
}
