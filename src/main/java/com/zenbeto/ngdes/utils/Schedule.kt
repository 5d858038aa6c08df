/*
 * Holds one PollingService, created lazily on first access.
 */
package com.zenbeto.ngdes.utils

object Schedule {
    val pollingService: PollingService by lazy{ PollingService() }
}
