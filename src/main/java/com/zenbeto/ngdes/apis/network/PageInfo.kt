/*
 * Holds paging state and decides if a page is the last: current*pageSize reaching total (3*20 >=
 * 55) or a pageSize below perPageSize makes it last.
 */
package com.zenbeto.ngdes.apis.network

data class PageInfo(val current: Int, val pageSize: Int, val total: Int){
    fun isLastPage(perPageSize:Int = 20):Boolean{
        return (current * pageSize) >= total || pageSize < perPageSize
    }
}
