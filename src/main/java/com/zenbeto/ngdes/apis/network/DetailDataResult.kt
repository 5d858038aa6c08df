/*
 * Holds a data payload of type T plus Result's code and message.
 */
package com.zenbeto.ngdes.apis.network

class DetailDataResult<T>(
        val data: T,
        code: String,
        message: String
) : Result(code, message)
