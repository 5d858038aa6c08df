/*
 * Helpers for files in an app-specific folder under the external cache directory. They build
 * paths, create parent folders and files, write a string over a file, and read a file back as
 * text. Creating and reading swallow errors and return null or an empty string. Writing passes
 * errors on, so callers must handle both styles.
 */
package com.zenbeto.ngdes.utils.file

import com.zenbeto.ngdes.NgdesApplication
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 * Ends with a separator, so names are appended directly; for example, folderName "img/a.png" gives
 * the cache directory, then the package name, then img/a.png.
 */
val Root_Address = NgdesApplication.externalCacheDir.toString() + File.separator + NgdesApplication.myPackageName + File.separator

/**
 * 在根目录下生成路径, 只创建其父目录
 */
fun createFolder(folderName: String): File? {
    return try {
        val file = File(Root_Address + folderName)
        val parentFile = file.parentFile ?: throw NullPointerException()
        if (!parentFile.exists()) parentFile.mkdir()
        file
    } catch (e: Exception) {
        null
    }
}

/**
 * 创建文件 如果父文件不存在时 将会自动创建目录及文件
 * @param filePath 文件目录的路径path
 */
fun createFile(filePath: String): File? {
    return try {
        val file = File(filePath)
        val parentFile = file.parentFile ?: throw NullPointerException()
        if (!parentFile.exists()) {
            // At most two missing levels are created. Deeper missing paths make createNewFile
            // throw, and the function returns null.
            val parentFile1 = parentFile.parentFile ?: throw NullPointerException()
            if (!parentFile1.exists()) parentFile1.mkdir()
            parentFile.mkdir()
        }
        file.createNewFile()
        file
    } catch (e: Exception) {
        null
    }
}

/**
 * 把字符串写入文件里
 */
@Throws(IOException::class)
fun writeInFile(file: File, content: String) {
    var fileOutputStream: FileOutputStream? = null
    try {
        // Truncates any existing content. Write errors are passed on to the caller.
        fileOutputStream = FileOutputStream(file)
        fileOutputStream.write(content.toByteArray())
        fileOutputStream.flush()
    } catch (e: Exception) {
        throw e
    } finally {
        fileOutputStream?.close()
    }
}

/**
 * 读取文件内容
 */
fun readFile(path: String): String {
    return try {
        val fileInputStream = InputStreamReader(FileInputStream(File(path)), "UTF-8")
        val bufferedReader = BufferedReader(fileInputStream)
        var line: String? = ""
        var result = ""
        try {
            // Line breaks are dropped, so the lines are joined with no separator.
            while (bufferedReader.readLine().also { line = it } != null) result += line
        } finally {
            fileInputStream.close()
            bufferedReader.close()
        }
        result
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
