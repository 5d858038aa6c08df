/*
 * Builds throwable handlers that log an error, map it to a string resource id and pass that id to
 * a caller's callback. Socket timeouts and certain HTTP failures also call
 * TestNetAddress.testNetAddress(false) before choosing the id, and every other error gets the
 * generic network message.
 */
package com.zenbeto.ngdes

import com.zenbeto.ngdes.utils.netUtils.TestNetAddress
import retrofit2.HttpException
import java.net.SocketTimeoutException

val errorAction: ((Int) -> Unit) -> ((Throwable) -> Unit) =
    { foo ->
        {
            Log.error(it)
            foo(
                when {
                    it.SocketTimeoutException() -> {
                        TestNetAddress.testNetAddress(false);R.string.errorSocketTimeoutException
                    }
                    it.Reconnection() -> {
                        TestNetAddress.testNetAddress(false);R.string.labelUndefinedError
                    }
                    else -> R.string.errorNetwork
                }
            )
        }
    }

val defaultErrorAction = errorAction {}

/**
 * Only codes 404, 500, 502 and 503 count, so a 502 yields labelUndefinedError, while a 401 or any
 * non-HTTP error falls through to errorNetwork.
 */
fun Throwable.Reconnection() = if (this is HttpException) code() in listOf(404, 500, 502, 503) else false

fun Throwable.SocketTimeoutException() = this is SocketTimeoutException
