/*
 * A response whose data is a PageList, with non-null code and message passed to Result.
 */
package com.zenbeto.ngdes.apis.network

class PageInfoNew<T>(val data: PageList<T>, code: String, message: String) : Result(code, message)
