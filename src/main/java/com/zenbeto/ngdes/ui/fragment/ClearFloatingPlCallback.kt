/*
 * Casts the given fragment to MyPositionFragment and passes an empty instrument ID and a null
 * handler to its setReturnFloatingPLCall.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

internal object ClearFloatingPlCallback : (Fragment) -> Unit {
    override fun invoke(it: Fragment) {
        (it as MyPositionFragment).setReturnFloatingPLCall("", null)
    }
}
