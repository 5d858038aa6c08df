/*
 * Fetches paged asset flow records for one wallet type and operation type and reports them to
 * observers through two LiveData flags. refreshAssetFlowRecords resets the page counter and both
 * flags, then uses the same fetch path as getMoreAssetFlowRecords. Each successful page replaces
 * dataSource instead of being appended to it. Once noMoreData is true, no further requests are
 * made until the next refresh.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.bean.AssetFlowBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class AssetFlowViewModel : BaseViewModel() {
    var page = 1
    val dataSource = ArrayList<AssetFlowBean>()
    val needRefreshData = MutableLiveData(false)
    val noMoreData = MutableLiveData(false)


    fun refreshAssetFlowRecords(walletType: String, walletOpType: String) {
        // Reset before fetching so the guard in getMoreAssetFlowRecords does not block the first
        // page.
        page = 1
        needRefreshData.value = false
        noMoreData.value = false
        getMoreAssetFlowRecords(walletType, walletOpType)
    }

    fun getMoreAssetFlowRecords(walletType: String, walletOpType: String) {
        if (noMoreData.value == true) {
            // Posting true again lets observers show the end state without a network call.
            noMoreData.postValue(true)
            return
        }
        launchWithCoroutinesStart {
            dispatchHttpResponse(HttpService.mHttpApi.getFlowRecords(
                    mapOf(
                            "walletType" to walletType,
                            "walletOpType" to walletOpType,
                            "pageNo" to page.toString(),
                            "pageSize" to Page.PAGE_SIZE.toString()
                    )
            ), { msg ->
                ToastUtil.showMessage(msg)
                stopLoading()
            }, { result ->
                if (result != null) {
                    try {
                        if (result.data.result != null){
                            dataSource.clear()
                            dataSource.addAll(result.data.result)
                            // The counter only moves after a non-null result list, so a failed
                            // request asks for the same page again.
                            page++
                            needRefreshData.postValue(true)
                            // A short page means the last page has been reached
                            if (result.data.result.isEmpty() || result.data.result.size < Page.PAGE_SIZE) {
                                noMoreData.postValue(true)
                            }
                        }else{
                            // A null result list counts as the end of the data.
                            noMoreData.postValue(true)
                        }
                    } catch (e: Exception) {
                        ToastUtil.showMessage(R.string.errorMessageSomethingWrong)
                    }
                    stopLoading()
                }
            })
        }
    }
}
