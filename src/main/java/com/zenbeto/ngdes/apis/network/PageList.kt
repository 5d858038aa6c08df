/*
 * One page of results listed beside its PageInfo, with no last-page helper of its own.
 */
package com.zenbeto.ngdes.apis.network

data class PageList<T>(val pagerInfo: PageInfo, val result: List<T>)
