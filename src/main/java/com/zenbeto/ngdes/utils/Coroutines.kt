package com.zenbeto.ngdes.utils

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object Coroutines {
    /**
     * Waits timeMillis without blocking any thread; chain execute to run something after it.
     */
    fun delay(timeMillis: Long): Deferred<Unit> = GlobalScope.async { kotlinx.coroutines.delay(timeMillis) }
}

/**
 * Runs block on the main thread once this has finished.
 */
fun Deferred<*>.execute(block: () -> Unit): Job = GlobalScope.launch(Dispatchers.Main) {
    await()
    block()
}
