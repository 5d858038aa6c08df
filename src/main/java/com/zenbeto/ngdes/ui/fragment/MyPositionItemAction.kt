/*
 * Wraps one position bean as a fragment callback that passes it to
 * MyPositionFragment.marketItemCall, the single-item counterpart of MyPositionFullAction.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

import com.zenbeto.ngdes.bean.TransformPositionBean

internal class MyPositionItemAction(private val data: TransformPositionBean) : (Fragment) -> Unit {
    /**
     * Throws unless given a MyPositionFragment.
     */
    override fun invoke(it: Fragment) {
        (it as MyPositionFragment).marketItemCall(data)
    }
}
