/*
 * Loads the coin-in record history one page of 20 at a time. A refresh resets the page counter and
 * end flag, then asks for page 1. Each successful reply fills dataSource and posts needRefreshData
 * as true for observers. Error replies are passed to setMessage.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.apis.network.PageArray
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AssetCoinOpInBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil
import okhttp3.MediaType
import okhttp3.RequestBody

class AssetCoinOpInRecordsViewModel : BaseViewModel() {

    /**
     * Set once a page comes back empty, short or without data, and it blocks further loads until a
     * refresh.
     */
    private var noMoreData = false

    val dataSource = ArrayList<AssetCoinOpInBean>()
    val needRefreshData = MutableLiveData(false)

    /**
     * Next page to request; it only moves forward after a page with data arrives.
     */
    var page = 1
    fun refreshAssetCoinOpRecords(coinType: String) {
        page = 1
        needRefreshData.value = false
        noMoreData = false
        getMoreAssetCoinOpRecords(coinType)
    }

    fun getMoreAssetCoinOpRecords(coinType: String) {
        if (noMoreData) {
            return
        }
        // The pageSize of 20 must match the end check below: a full page of 20 keeps loading open,
        // while 13 items stop it.
        val requestJson = Gson().toJson(
            mapOf("data" to mapOf("coinType" to coinType), "pageNo" to page, "pageSize" to 20)
        )
        launchWithCoroutinesStart {
            val mHttpApi = HttpService.mHttpApi
            val body =
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), requestJson
                )
            dispatchHttpResponse(mHttpApi.getInCoinsRecords(body, Header.tokenHeader),
                {
                    stopLoading()
                    setMessage(it)
                }
            ) { result ->
                stopLoading()
                when (result?.success() ?: throw NullPointerException()) {
                    true -> {
                        try {
                            if (result.data != null) {
                                val data = result.data as PageArray
                                // The list is replaced rather than appended, so dataSource holds
                                // only the latest page.
                                dataSource.clear()
                                dataSource.addAll(data.list)
                                needRefreshData.postValue(true)
                                page++
                                if (data.list.isEmpty() || data.list.size < 20) {
                                    noMoreData = true
                                }
                            } else {
                                noMoreData = true
                            }
                        } catch (e: Exception) {
                            // A failed cast or bad list is shown as a toast instead of ending the
                            // load.
                            ToastUtil.showMessage(e.message ?: e.toString())
                        }
                    }

                    else -> {
                        // A failure reply is shown only when it has a message.
                        result.message?.apply {
                            setMessage(this)
                        }
                    }
                }
            }
        }
    }
}
