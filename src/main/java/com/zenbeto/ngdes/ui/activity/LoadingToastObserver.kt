/*
 * Single shared observer that shows each non-null string as a toast and ignores null.
 */
package com.zenbeto.ngdes.ui.activity

import androidx.lifecycle.Observer
import com.zenbeto.ngdes.utils.toast

internal object LoadingToastObserver:Observer<String>{
    override fun onChanged(s: String?) {
        s?.let {
            toast(it)
        }
    }
}
