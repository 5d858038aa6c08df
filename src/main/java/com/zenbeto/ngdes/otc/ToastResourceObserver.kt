/*
 * Toasts each emitted string resource id, skipping null and -1.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.Observer
import com.zenbeto.ngdes.utils.toast

class ToastResourceObserver : Observer<Int> {
    override fun onChanged(id: Int?) {
        if (id != -1) {
            id?.toast()
        }
    }
}
