/*
 * Has the same shape as PageArray, but the fields are named result and pagerInfo; the last-page
 * check still goes to PageInfo.
 */
package com.zenbeto.ngdes.apis.network

data class PageArray2<T>(val result: List<T>, val pagerInfo: PageInfo){
    /**
     * 是否是最后一页
     * @param perPageSize 每页数据数量,用于确认当前返回的数据是否是最后一页
     */
    fun isLastPage(perPageSize:Int = 20):Boolean{
        return pagerInfo.isLastPage(perPageSize)
    }
}
