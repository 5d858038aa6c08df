/*
 * Places the BaseDialogNew window at the given gravity, bottom by default, after the base window
 * setup runs.
 */
package com.zenbeto.ngdes.base

import android.os.Bundle
import android.view.Gravity

open class BaseGravityDialogNew(val gravity: Int = Gravity.BOTTOM) : BaseDialogNew() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog?.window?.apply {
            super.onActivityCreated(savedInstanceState)
            setGravity(gravity)
        } ?: return
    }
}
