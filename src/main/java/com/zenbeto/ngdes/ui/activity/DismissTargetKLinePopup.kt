/*
 * Closes the given popup window whenever invoked as a no-argument function.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.PopupWindow

internal class DismissTargetKLinePopup(val window: PopupWindow) :() -> Unit {
    override fun invoke() {
        window.dismiss()
    }
}
