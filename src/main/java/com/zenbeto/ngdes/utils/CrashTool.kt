/*
 * Installs itself as the process-wide uncaught-exception handler on construction and remembers the
 * previous one. On a crash it gathers app version and Build fields into a map and builds a text
 * report with one line per stack frame. It writes the report to a new timestamped .log file under
 * the external cache LOG directory. It then waits three seconds and kills the process, and
 * failures while writing are swallowed.
 */
package com.zenbeto.ngdes.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.zenbeto.ngdes.NgdesApplication
import timber.log.Timber
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class CrashTool : Thread.UncaughtExceptionHandler {
    val TAG = "asdfasdfsadf"
    private var mContext: Context? = null
    private val infos = HashMap<String, String>()
    private val formatter = SimpleDateFormat("yyyy:MM:dd HH:mm")
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Construction registers the handler at once, and mContext relies on NgdesApplication.instance
     * being set by then.
     */
    init {
        mContext = NgdesApplication.instance
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        Timber.e("NgdesApplication-----UncaughtExceptionHandler:" + ex.message)
        // handleException returns false only for a null throwable, so the saved handler runs only
        // then; every other case reaches the pause and kill below.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler!!.uncaughtException(thread, ex)
        } else {
            try {
                // An interrupt during the three-second pause just ends it early; the process is
                // killed either way.
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
            }

            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
        }
    }

    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        collectDeviceInfo(mContext!!)
        // Report order: the device-info map, then one line per stack frame with class, method and
        // line number, then the crash time with the exception text.
        var errorMsg = "${infos.toString()}\t\n\n\n\n"
        val crr = "${Date()}:${ex.toString()}"
        val stackTrace = ex.stackTrace
        for (i in 0 until stackTrace.size) {
            val className = stackTrace[i].className
            val methodName = stackTrace[i].methodName
            val curr = "${Date()}:[类:$className]调用${methodName}时在第${stackTrace[i].lineNumber}行代码处发生异常!异常类型:${ex.javaClass.name}${className}__${methodName}方法,  在第${stackTrace[i].lineNumber}行${ex.javaClass.name}\t\n\n"
            errorMsg += curr
        }
        errorMsg = "${errorMsg}\t\n\n${crr}"
        val path = "${NgdesApplication.externalCacheDir.toString()}${File.separator}LOG"
        try {
            getFile(path,errorMsg)
        } catch (e: Exception) {
        }
        return true
    }

    fun collectDeviceInfo(ctx: Context) {
        try {
            val pi = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // A null versionName is stored as the literal text null, so the map holds no null
                // values.
                val versionName = if (pi.versionName == null) "null" else pi.versionName
                val versionCode = pi.versionCode.toString() + ""

                infos.put("versionName", versionName)
                infos.put("versionCode", versionCode)

                infos.put("Android Device", android.os.Build.MODEL)
                infos.put("Android Version", Build.VERSION.RELEASE)
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }

        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                // Reads each static Build field; a field whose value is null throws at !! and is
                // skipped by the catch.
                infos.put(field.name, field.get(null)!!.toString())
            } catch (e: Exception) {
            }

        }
    }

    fun getFile(filePath: String, erMsg: String) {
        var makeFilePath = File("${filePath}")
        if (!makeFilePath.exists()) {
            makeFilePath.mkdirs()
        }
        val ms = System.currentTimeMillis()
        val fileName = "${formatter.format(Date())}-$ms.log"
        val file = File("${makeFilePath.path}/${fileName}")
        file.createNewFile()
        // Mode rwd writes content through to storage synchronously; seeking to the end appends if
        // the file already holds data.
        val raf = RandomAccessFile(file, "rwd")
        try {
            raf.seek(file.length())
            raf.write(erMsg.toByteArray())
        } catch (e: Exception) {
        } finally {
            raf.close()
        }
    }
}
