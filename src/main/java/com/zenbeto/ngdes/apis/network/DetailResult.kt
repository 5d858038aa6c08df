/*
 * Carries a payload named result, of type T, with code and message.
 */
package com.zenbeto.ngdes.apis.network

class DetailResult<T>(
        val result: T,
        code: String,
        message: String
) : Result(code, message)
