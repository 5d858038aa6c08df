/*
 * Adds the bitmap to the device image store under the current millisecond timestamp as title, then
 * queries the new entry for its file path and shows it in a toast.
 */
package com.zenbeto.ngdes.ui.activity

import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.utils.toast

fun NetworkSwitchActivity.saveToLocalIo(resource: Bitmap) {
    var cursor: Cursor? = null
    try {
        val contentResolver = NgdesApplication.instance.contentResolver
        // A null result means the insert failed, so a failure toast is shown and the path query
        // never runs.
        val insertImageUrl = MediaStore.Images.Media.insertImage(
            contentResolver, resource, System.currentTimeMillis().toString(), "description"
        ) ?: run { getString(R.string.labelImageSavedFailed).toast(); return }
        cursor = contentResolver.query(Uri.parse(insertImageUrl), arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        // A null cursor still counts as success, just without a path.
        if (null != cursor) {
            val index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            val path = cursor.getString(index)
            getString(R.string.labelImageSavedSuccessfullyAndPath, path).toast()
        } else {
            getString(R.string.labelImageSavedSuccessfully).toast()
        }
    } finally {
        if (null != cursor && !cursor.isClosed) {
            cursor.close()
        }
    }
}
