/*
 * Stores a Bitmap as a full-quality JPEG in the app's private files directory and deletes files by
 * path. saveImage returns the absolute path, which removeImage later accepts.
 */
package com.zenbeto.ngdes.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import timber.log.Timber

object ImageUtils {

    /**
     * 保存图片到 filesDir，返回文件路径
     */
    fun saveImage(context: Context, name: String, image: Bitmap?): String {
        var fileName = ""
        if (image == null) {
            return ""
        }
        try {
            context.openFileOutput(name, Context.MODE_PRIVATE).use { fos ->
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            // The path is assigned only after the write finishes, so a null image or a failed
            // write returns the initial value.
            fileName = "" + context.filesDir.path + "/" + name
        } catch (e: Exception) {
            Timber.e(e)
        }
        return fileName

    }

    /**
     * 删除文件
     */
    fun removeImage(path: String) {
        try {
            File(path).delete()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
