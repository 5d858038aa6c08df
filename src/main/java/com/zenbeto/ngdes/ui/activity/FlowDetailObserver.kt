/*
 * On a true signal, renders the view model's dataFlowSource through initDetailView. A false value
 * or a null dataFlowSource leaves the activity's view unchanged.
 */
package com.zenbeto.ngdes.ui.activity

import androidx.lifecycle.Observer
import com.zenbeto.ngdes.model.AssetTransferRecordsDetailsViewModel

internal class FlowDetailObserver(private val model: AssetTransferRecordsDetailsViewModel,private val activity: AssetFlowRecordsDetailActivity):Observer<Boolean>{
    override fun onChanged(b: Boolean) {
        if (b) {
            model.dataFlowSource?.let {
                activity.initDetailView(it)
            }
        }
    }
}
