/*
 * Runs refreshNetSpeedOnMain on the main dispatcher, so callers may suspend from any thread.
 */
package com.zenbeto.ngdes.ui.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun NetworkSwitchActivity.refreshNetSpeed(strUrl: String, speed: Long): Unit = withContext(Dispatchers.Main) {
    refreshNetSpeedOnMain(strUrl, speed)
}
