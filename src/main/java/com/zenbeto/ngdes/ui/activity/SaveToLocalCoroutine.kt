package com.zenbeto.ngdes.ui.activity

import android.graphics.Bitmap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher, since inserting into MediaStore writes to storage.
 */
suspend fun NetworkSwitchActivity.saveToLocal(resource: Bitmap): Unit = withContext(Dispatchers.IO) {
    saveToLocalIo(resource)
}
