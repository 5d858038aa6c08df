/*
 * Observer for cancelTransferRefreshData. On true it resets the flag to false, so the same signal
 * is not handled twice, then reloads the transfer detail.
 */
package com.zenbeto.ngdes.ui.activity

import androidx.lifecycle.Observer
import com.zenbeto.ngdes.model.AssetTransferRecordsDetailsViewModel

internal class CancelTransferRefreshObserver(private val model: AssetTransferRecordsDetailsViewModel,private val activity: AssetFlowRecordsDetailActivity):Observer<Boolean>{
    override fun onChanged(b: Boolean) {
        if (b) {
            model.cancelTransferRefreshData.value = (false)
            activity.getTransferDetail()
        }
    }
}
