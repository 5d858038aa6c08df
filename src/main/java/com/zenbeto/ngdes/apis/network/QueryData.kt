/*
 * A paged response where a null data reports not-last; otherwise PageArray decides.
 */
package com.zenbeto.ngdes.apis.network

class QueryData<T>(val data: PageArray<T>?, code:String?, message: String?) : Result(code,message){
    fun isLastPage(perPageSize:Int = 20):Boolean{
        return data?.isLastPage(perPageSize) ?: false
    }
}
