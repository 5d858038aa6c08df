/*
 * Wraps a list payload with the code and message from Result.
 */
package com.zenbeto.ngdes.apis.network

class ArrayResult<T>(
        val result: List<T>,
        code: String,
        message: String
) : Result(code, message)
