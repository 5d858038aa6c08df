/*
 * Runs on dismissal of the close-position dialog: it passes ClearFloatingPlCallback to
 * checkFragments with 0, then clears the fragment's cpDialog reference.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.dialogs.ClosePositionDialog

internal class ClosePositionDismissAction(
    private val bean: ClosePositionDialog.ClosePositionBean,
    private val fragment: PerpetualTradeFragment,
    private val positionBean: TransformPositionBean
) : () -> Unit {
    override fun invoke() {
        fragment.checkFragments(0, ClearFloatingPlCallback)
        fragment.cpDialog = null
    }
}
