/*
 * Observer for cancelRefreshData. On true it resets the flag to false, so a redelivered value does
 * nothing, reloads the coin-out detail and marks the activity result RESULT_OK; false is ignored.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.model.AssetTransferRecordsDetailsViewModel

internal class CancelRefreshObserver(private val model: AssetTransferRecordsDetailsViewModel,private val activity: AssetFlowRecordsDetailActivity):Observer<Boolean>{
    override fun onChanged(b: Boolean) {
        if (b) {
            model.cancelRefreshData.value = (false)
            activity.getCoinOutDetail()
            val intent = Intent()
            activity.setResult(Activity.RESULT_OK, intent)
        }
    }
}
