/*
 * Caches an HttpAPINew proxy from AppClient's internetAccountRetrofitNew2, created on first
 * mHttpApi read or replaced by updataUrl.
 */
package com.zenbeto.ngdes.model.service

import com.zenbeto.ngdes.apis.network.AppClient

object HttpServiceNew {
    var httpApi: HttpAPINew? = null


    /**
     * This is a getter, not a stored value, so each read creates a new proxy. Only httpApi keeps
     * one for reuse.
     */
    private val mService: HttpAPINew
        get() = AppClient.client.internetAccountRetrofitNew2.create(HttpAPINew::class.java)

    fun updataUrl() : HttpAPINew{
        httpApi = mService
        return httpApi!!
    }

    val mHttpApi: HttpAPINew
        get() {
            if (httpApi == null) {
                httpApi = mService
            }
            return httpApi!!
        }
}
