/*
 * On a true signal, renders the view model's dataTransferSource through initTransatoinDetailView.
 * A false value or null data leaves the view untouched.
 */
package com.zenbeto.ngdes.ui.activity

import androidx.lifecycle.Observer
import com.zenbeto.ngdes.model.AssetTransferRecordsDetailsViewModel

internal class TransferDetailObserver(private val model: AssetTransferRecordsDetailsViewModel,private val activity: AssetFlowRecordsDetailActivity):Observer<Boolean>{
    override fun onChanged(b: Boolean) {
        if (b) {
            model.dataTransferSource?.let {
                activity.initTransatoinDetailView(it)
            }
        }
    }
}
