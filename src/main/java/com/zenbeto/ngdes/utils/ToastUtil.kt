/*
 * Shows toast messages centred on screen, one at a time. Each request is posted to the main
 * looper, which cancels the previous toast and then builds a new one from the application context.
 * A string resource id is used if given, otherwise the text. With neither, nothing shows, and any
 * exception while showing is swallowed.
 */
package com.zenbeto.ngdes.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.zenbeto.ngdes.NgdesApplication

object ToastUtil {
    @SuppressLint("StaticFieldLeak")
    private var toast: Toast? = null

    /**
     * Posting through this main-looper handler lets callers on any thread request a toast.
     */
    private val handler: Handler? = Handler(Looper.getMainLooper())

    fun showMessage(msg: String?, len: Int = Toast.LENGTH_SHORT) {
        showMessage(null, msg, len)
    }

    fun showMessage(msg: Int, len: Int = Toast.LENGTH_SHORT) {
        showMessage(msg, null, len)
    }

    fun showMessage(msgInt: Int?, msgStr: String?, len: Int) {
        if (handler != null) {
            handler.post {
                synchronized(ToastUtil::class.java) {
                    try {
                        if (toast != null) {
                            toast?.cancel()
                        }
                        if (msgInt != null) {
                            toast = Toast.makeText(NgdesApplication.getInstance().applicationContext, msgInt, len)
                        } else if (msgStr != null) {
                            toast = Toast.makeText(NgdesApplication.getInstance().applicationContext, msgStr, len)
                        } else {
                            toast = null
                        }
                        if (toast != null) {
                            toast?.setGravity(Gravity.CENTER, 0, 0)
                            toast?.duration = len
                            toast?.show()
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}

/**
 * A null message shows nothing.
 */
fun toast(msg: String?) = ToastUtil.showMessage(msg)

/**
 * The Int is taken as a string resource id, not as text to show.
 */
fun toast(resId: Int) = ToastUtil.showMessage(resId)

@JvmName("toastOf")
fun String.toast() = ToastUtil.showMessage(this)

@JvmName("toastOf")
fun Int.toast() = ToastUtil.showMessage(this)
