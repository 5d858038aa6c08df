/*
 * Applies a chosen leverage to the perpetual trade view model, asking for confirmation first when
 * the logged-in user's stored preferences have lever set. Without a client ID or stored
 * preferences the value is applied directly; otherwise a SecondaryConfirmationDialog is shown and
 * held in fragment.scDialog until it is dismissed.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SecondaryConfirmationDialog
import com.zenbeto.ngdes.dialogs.SetingLeverDialog
import com.zenbeto.ngdes.utils.Preferences

class LeverageSelectionCallback(
    private val dialog: SetingLeverDialog,
    private val fragment: PerpetualTradeFragment,
    private val isItem: Boolean,
    private val marketId: String,
) :
    (Int) -> Unit {
    override fun invoke(currentInt: Int) {
        // Null and empty IDs are treated alike, so a signed-out user never sees the prompt.
        val clientId = GlobalValue.loginBean?.clientId
        if (clientId.isNullOrEmpty()) {
            fragment.perpetualTradeViewModel.setMCurrentPerpetualLeverage(
                isItem,
                marketId,
                currentInt.toString()
            )
        } else {
            // The elvis branch runs only when getPreferences returns null, since apply returns its
            // non-null receiver.
            Preferences.getPreferences(clientId = clientId)?.apply {
                val cache = this
                // Ask for confirmation before changing the leverage while the user wants to be prompted
                if (cache.lever) {
                    val strTitle = dialog.resources.getString(R.string.label_adjusting_lever)
                    val strTips = dialog.resources.getString(R.string.tips_adjusting_lever)
                    val dialog1 =
                        SecondaryConfirmationDialog.newInstance(strTitle, strTips)
                    // The fragment keeps a reference to the open dialog, and dismisCall clears it
                    // again.
                    fragment.scDialog = dialog1
                    val child = fragment.childFragmentManager
                    dialog1.show(child)
                    dialog1.setConfirmCall { b ->
                        fragment.perpetualTradeViewModel
                            .setMCurrentPerpetualLeverage(isItem, marketId, currentInt.toString())
                        // Confirming with b true stores lever as false, so later leverage changes
                        // skip the prompt; the preferences are saved under the same client ID.
                        this@apply.lever = !b
                        Preferences.setPreferences(clientId, this@apply)
                    }
                    dialog1.dismisCall = {
                        fragment.scDialog = null
                    }
                    // Cancelling also dismisses the fragment's place-order dialog, but only if it
                    // exists and is currently showing.
                    dialog1.cancel = {
                        fragment.placeAnOrderDialog?.let { orderDialog ->
                            orderDialog.dialog?.let { shown ->
                                if (shown.isShowing) {
                                    orderDialog.dismiss()
                                }
                            }
                        }
                    }
                } else {
                    fragment.perpetualTradeViewModel
                        .setMCurrentPerpetualLeverage(isItem, marketId, currentInt.toString())
                }
            } ?: fragment.perpetualTradeViewModel.setMCurrentPerpetualLeverage(
                isItem,
                marketId,
                currentInt.toString()
            )
        }
    }
}
