/*
 * On a true signal, copies the view model's dataSource fields into initOutCoinView. Each null
 * field becomes an empty string, except chainType, which falls back to the activity's
 * CHAIN_TYPE_DEFAULT.
 */
package com.zenbeto.ngdes.ui.activity

import androidx.lifecycle.Observer
import com.zenbeto.ngdes.model.AssetTransferRecordsDetailsViewModel

internal class TransferCoinsObserver(private val model: AssetTransferRecordsDetailsViewModel,private val activity: AssetFlowRecordsDetailActivity):Observer<Boolean>{
    override fun onChanged(b: Boolean) {
        if (b) {
            model.dataSource?.let {
                // The first argument comes from the activity's coinOutBid rather than from
                // dataSource. A null dataSource skips the whole update.
                activity.initOutCoinView(
                    activity.coinOutBid ?: "",
                    it.chainType ?: activity.CHAIN_TYPE_DEFAULT,
                    it.transactionAmount ?: "",
                    it.status ?: "",
                    it.toAddr ?: "",
                    it.transactionFee ?: "",
                    it.txHash ?: "",
                    it.currentTime ?: ""
                )
            }
        }
    }
}
