/*
 * Forwards the confirm input of the close-position dialog to the trade fragment's cpConfirmClick,
 * adding the position's instrument ID and a side flag taken from the position's direction.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.dialogs.ClosePositionDialog

internal class ClosePositionConfirmHandler(
    private val bean: ClosePositionDialog.ClosePositionBean,
    private val fragment: PerpetualTradeFragment,
    private val positionBean: TransformPositionBean
) : (String, String, String) -> Unit {
    override fun invoke(
        limitPrice: String,
        orderPriceType: String,
        newAverage: String
    ) {
        fragment.cpConfirmClick(
            positionBean.instrumentId,
            // Order side derived from the position's direction
            if (positionBean.direction == "3") "0" else "1",
            limitPrice,
            orderPriceType,
            newAverage
        )
    }
}
