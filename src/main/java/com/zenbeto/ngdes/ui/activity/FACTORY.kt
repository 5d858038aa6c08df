package com.zenbeto.ngdes.ui.activity

import java.io.IOException
import okhttp3.Call
import okhttp3.EventListener

/**
 * Times each call from start to end and reports its URL with the delay in ms; a failed call
 * reports -1.
 */
class FACTORY(private val onSpeed: (url: String, speed: Long) -> Unit) : EventListener.Factory {
    override fun create(call: Call): EventListener = object : EventListener() {
        private var startTime = 0L

        override fun callStart(call: Call) {
            startTime = System.currentTimeMillis()
        }

        override fun callEnd(call: Call) {
            onSpeed(call.request().url().toString(), System.currentTimeMillis() - startTime)
        }

        override fun callFailed(call: Call, ioe: IOException) {
            onSpeed(call.request().url().toString(), -1L)
        }
    }
}
