/*
 * Links floating PL updates from the position list to an open close-position dialog. It registers
 * a callback on MyPositionFragment under the position's instrument ID. Each update that arrives is
 * forwarded to the trade fragment's cpDialog only when both the instrument ID and the direction
 * match this position.
 */
package com.zenbeto.ngdes.ui.fragment

import android.app.Dialog
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.dialogs.ClosePositionDialog

internal class ClosePositionFloatingPlUpdater(
    private val closeDialog: ClosePositionDialog,
    private val bean: ClosePositionDialog.ClosePositionBean,
    private val fragment: PerpetualTradeFragment,
    private val positionBean: TransformPositionBean
) : (Fragment) -> Unit {
    override fun invoke(it: Fragment) {
        val myPositionFragment = it as MyPositionFragment
        myPositionFragment.setReturnFloatingPLCall(positionBean.instrumentId) { floatingPL, instrumentId, direction ->
            if (instrumentId == positionBean.instrumentId && direction == positionBean.direction) {
                val dialog: Dialog? = closeDialog.dialog
                // A null dialog counts as not showing, so updates arriving while no dialog is
                // visible are ignored.
                if (dialog?.isShowing == true) {
                    fragment.cpDialog?.setNewFloatingPL(floatingPL)
                }
            }
        }
    }
}
