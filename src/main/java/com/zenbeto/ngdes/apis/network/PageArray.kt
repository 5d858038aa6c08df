/*
 * Holds one page of items and its paging info, and leaves the last-page decision to PageInfo.
 */
package com.zenbeto.ngdes.apis.network

data class PageArray<T>(val list: List<T>, val pagination: PageInfo){
    /**
     * 是否是最后一页
     * @param perPageSize 每页数据数量,用于确认当前返回的数据是否是最后一页
     */
    fun isLastPage(perPageSize:Int = 20):Boolean{
        return pagination.isLastPage(perPageSize)
    }
}
