/*
 * Wraps a list of position beans as a fragment callback for MyPositionFragment.marketFullCall.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

import com.zenbeto.ngdes.bean.TransformPositionBean

import java.util.ArrayList

internal class MyPositionFullAction(private val data: ArrayList<TransformPositionBean>) : (Fragment) -> Unit {
    /**
     * The cast is unchecked, so any other fragment type throws ClassCastException.
     */
    override fun invoke(it: Fragment) {
        (it as MyPositionFragment).marketFullCall(data)
    }
}
