/*
 * Routes logging through Timber. When enabled, it installs a debug tree and an uncaught-exception
 * handler for the whole process; passing false leaves both untouched.
 */
package com.zenbeto.ngdes

import timber.log.Timber

object Log {
    /**
     * Each call with true plants another tree, so repeated calls duplicate the output.
     */
    fun enableLog(enable: Boolean) {
        reportLog(enable)
        reportCrashLog(enable)
    }

    private fun reportLog(isEnable: Boolean) {
        if (isEnable) {
            Timber.plant(Timber.DebugTree())
        }
    }

    private fun reportCrashLog(isEnable: Boolean) {
        // The handler replaces any earlier default handler and only logs the exception.
        if (isEnable) {
            // Log uncaught exceptions
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                Timber.e(e, "NgdesApplication-----UncaughtExceptionHandler:${e.message}")
            }
        }
    }

    fun debug(message: String?) {
        message?.run {
            Timber.d(message)
        }
    }

    fun error(message: String?) {
        message?.run {
            Timber.e(message)
        }
    }

    fun <T : Throwable> error(throwable: T?) {
        throwable?.run {
            Timber.e(throwable)
        }
    }
}
