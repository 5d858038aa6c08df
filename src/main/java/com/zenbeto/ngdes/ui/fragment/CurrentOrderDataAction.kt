/*
 * Wraps a vector of transformed current-order beans as a fragment callback that hands the whole
 * vector to CurrentOrderFragment.setData when invoked.
 */
package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.bean.TransformCurrentOrderBean

import java.util.Vector

internal class CurrentOrderDataAction(private val vector: Vector<TransformCurrentOrderBean>) : (Fragment) -> Unit {
    /**
     * Throws unless given a CurrentOrderFragment.
     */
    override fun invoke(mFragment: Fragment) {
        (mFragment as CurrentOrderFragment).setData(vector)
    }
}
