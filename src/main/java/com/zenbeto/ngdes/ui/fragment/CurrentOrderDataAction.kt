package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment

import java.util.Vector

internal class CurrentOrderDataAction(private val vector: Vector<Bean>?) : (Fragment) -> Unit {
    /**
     * Throws unless given a CurrentOrderFragment. A null vector is passed on unchanged.
     */
    override fun invoke(mFragment: Fragment) {
        (mFragment as CurrentOrderFragment).setData(vector)
    }
}
