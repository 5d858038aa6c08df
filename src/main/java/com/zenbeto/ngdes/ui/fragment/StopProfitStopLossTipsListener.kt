/*
 * Supplies a confirm callback for PerpetualHistoricalRecordsDialog that takes no further action.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.dialogs.PerpetualHistoricalRecordsDialog

class StopProfitStopLossTipsListener : PerpetualHistoricalRecordsDialog.OnClickListener {
    override fun confirmClickListener() {

    }
}
