/*
 * A callable object with no arguments that only writes a fixed debug line through Timber.
 */
package com.zenbeto.ngdes.ui.activity

import timber.log.Timber

object StartTestingHostOnComplete : () -> Unit {
    override fun invoke() {
        Timber.d("--- startTestingHost  onComplete")
    }
}
