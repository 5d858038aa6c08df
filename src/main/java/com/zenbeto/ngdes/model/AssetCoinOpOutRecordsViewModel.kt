/*
 * Loads a paged list of coin withdrawal records into an in-memory list and cancels a withdrawal by
 * business number, signalling the view through two LiveData flags. A refresh resets the page
 * counter, the list and the end-of-data flag, then fetches the first page. Each later fetch
 * appends one page, advances the counter and posts needRefreshData. Cancelling posts
 * cancelRefreshData.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.bean.AssetCoinOpOutBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil
import okhttp3.MediaType
import okhttp3.RequestBody

class AssetCoinOpOutRecordsViewModel : BaseViewModel() {
    val dataSource = ArrayList<AssetCoinOpOutBean>()
    /**
     * Set when a page comes back short or with no data. It blocks further fetches until a refresh
     * clears it.
     */
    private var noMoreData = false
    val needRefreshData = MutableLiveData(false)
    val cancelRefreshData = MutableLiveData(false)
    /**
     * Next page number to request. It starts at 1 and only increases after a page with data
     * arrives.
     */
    var page = 1
    fun refreshAssetCoinOpRecords(coinType: String) {
        page = 1
        dataSource.clear()
        needRefreshData.value = false
        noMoreData = false
        getMoreAssetCoinOpRecords(coinType)
    }

    /**
     * Appends the next page to dataSource. It returns at once when the last page has already been
     * reached.
     */
    fun getMoreAssetCoinOpRecords(coinType: String) {
        if (noMoreData) {
            return
        }
        var gson = Gson()
        // The body nests the filter under "data" and puts the paging fields at the top level,
        // serialized as one JSON string.
        var dataGson =
            gson.toJson(mapOf("data" to mapOf("coinType" to "USDT"), "pageNo" to page, "pageSize" to Page.PAGE_SIZE))
        launchWithCoroutinesStart {

            dispatchHttpResponse(HttpService.mHttpApi.getOutCoinsRecords(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dataGson),
                Header.tokenHeader
            ),
                {
                    stopLoading()
                    setMessage(it)
                },
                {
                    stopLoading()
                    if (it?.success()!!) {
                        try {
                            if (it.data != null) {
                                dataSource.addAll(it.data!!.list)
                                // With a PAGE_SIZE of 10, a full page of 10 moves page from 1 to 2
                                // and leaves fetching open, while a page of 7 sets noMoreData.
                                page++
                                needRefreshData.postValue(true)
                                // A short page means the last page has been reached
                                if (it.data!!.list.isEmpty() || it.data!!.list.size < Page.PAGE_SIZE) {
                                    noMoreData = true
                                }
                            } else {
                                // A successful response with null data is treated as the end of
                                // the list.
                                noMoreData = true
                            }
                        } catch (e: Exception) {
                            ToastUtil.showMessage(e.message ?: e.toString())
                        }
                    } else {
                        it.message?.let { message -> ToastUtil.showMessage(message) }
                    }
                })
        }
    }

    fun cancelOutCoins(businessNo: String) {
        launchWithCoroutinesStart {
            dispatchHttpResponse(HttpService.mHttpApi.cancelOutCoins(
                mapOf("businessNo" to businessNo),
                Header.tokenHeader
            ),
                {
                    stopLoading()
                    setMessage(it)
                },
                {
                    stopLoading()
                    if (it?.success()!!) {
                        try {
                            // Only the result "success" triggers a list refresh; any other result
                            // text is shown as a toast.
                            if (it.data?.result == "success") {
                                cancelRefreshData.postValue(true)
                            } else {
                                it.data?.result?.let { it1 ->
                                    ToastUtil.showMessage(it1)
                                }

                            }
                        } catch (e: Exception) {

                        }
                    } else {
                        // A response the server reports as unsuccessful still posts
                        // cancelRefreshData, and its message goes to setMessage.
                        cancelRefreshData.postValue(true)
                        setMessage(it.message)
                    }
                })
        }
    }
}
