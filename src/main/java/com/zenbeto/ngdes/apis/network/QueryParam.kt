/*
 * A request body carrying data, a mutable pageNo and a fixed pageSize.
 */
package com.zenbeto.ngdes.apis.network

class QueryParam<T>(val data: T, var pageNo: Int, val pageSize: Int)
