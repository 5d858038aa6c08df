/*
 * Caches one HttpAPI proxy built from AppClient's internetAccountRetrofitNew1 and builds it on
 * first use.
 */
package com.zenbeto.ngdes.model.service

import com.zenbeto.ngdes.apis.network.AppClient

object HttpService {
    var httpApi: HttpAPI? = null

    /**
     * Rebuilds the proxy every time and replaces the cached one, so later mHttpApi reads return
     * the new instance.
     */
    fun updataUrl() : HttpAPI{
        httpApi = AppClient.client.internetAccountRetrofitNew1
            .create(HttpAPI::class.java)
        return httpApi!!
    }

    val mHttpApi: HttpAPI
        get() {
            if (httpApi == null) {
                httpApi = AppClient.client.internetAccountRetrofitNew1
                    .create(HttpAPI::class.java)
            }
            return httpApi!!
        }
}
