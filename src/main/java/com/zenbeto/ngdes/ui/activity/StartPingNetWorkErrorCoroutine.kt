/*
 * Reports a failed ping as a null result, then logs the exception.
 */
package com.zenbeto.ngdes.ui.activity

import timber.log.Timber

fun startPingNetWorkError(hostStr: String, e: Exception, foo: (String, String?) -> Unit) {
    foo(hostStr, null)
    Timber.e("---TAG    startPingNetWork:  $e")
}
