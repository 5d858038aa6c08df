/*
 * Handles a choice from a single-choice dialog on the perpetual trade fragment, acting inside the
 * block passed to setDefaultDataHandicapview.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.base.BaseActivityHaveProgress
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.ui.activity.PreferencesActivity

class ShowSingleChoiceDialogListener(private val fragment: PerpetualTradeFragment) : SingleChoiceDialog.OnSelectedListener {
    override fun selected(position: Int) {
        fragment.setDefaultDataHandicapview {
            // Position 0 opens PreferencesActivity, and every other position, including negatives,
            // goes to the calculator.
            when (position) {
                // Nothing happens when the fragment has no activity; a host that is not a
                // BaseActivityHaveProgress throws ClassCastException.
                0 -> fragment.activity?.let {
                    (it as BaseActivityHaveProgress).goToActivity(
                        PreferencesActivity::class.java
                    )
                }
                else -> fragment.apply {
                    toCalculatorActivity()
                }
            }
        }
    }
}
