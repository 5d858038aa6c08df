/*
 * Pairs a nullable payload with the status code and message that Result checks.
 */
package com.zenbeto.ngdes.apis.network

class NgdesDetailResult<T>(
    val result: T?,
    code: String?,
    message: String?
) : Result(code, message)
