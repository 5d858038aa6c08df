/*
 * Works like QueryData, but the page sits in result, and a null result never counts as the last
 * page.
 */
package com.zenbeto.ngdes.apis.network

class QueryResult<T>(val result: PageArray<T>?, code:String?, message: String?) : Result(code,message){
    fun isLastPage(perPageSize:Int = 20):Boolean{
        return result?.isLastPage(perPageSize) ?: false
    }
}
