/*
 * Toasts each emitted non-null message as it arrives.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.Observer
import com.zenbeto.ngdes.utils.toast

class ToastStringObserver : Observer<String> {
    override fun onChanged(message: String?) {
        message?.toast()
    }
}
