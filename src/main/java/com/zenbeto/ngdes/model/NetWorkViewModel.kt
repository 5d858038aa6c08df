/*
 * Fetches network address settings and submits network state through HttpService, reporting
 * completion to observers through two LiveData flags. updataNetWorkAddress requests type "1"
 * addresses and stores the returned bean in Preferences only when its domain list has entries.
 * submitNetWorkState sends the given state map with the token header.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.NetWorkAddressBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.Preferences
import timber.log.Timber

class NetWorkViewModel : BaseViewModel() {

    var updateNetWork = MutableLiveData(false)
    var submitResult = MutableLiveData(false)

    fun updataNetWorkAddress() {
        launchWithCoroutinesStart {
            fun onDataResult(result: DetailDataResult<*>?) {
                result?.let {
                    val bean = it.data as NetWorkAddressBean?
                    bean?.let {
                        val networkDomainList = it.networkDomainList
                        // A null or empty domain list leaves the stored address unchanged.
                        if (null != networkDomainList && networkDomainList.size > 0) {
                            try {
                                Preferences.netAddress = it
                            } catch (e: Exception) {
                                Timber.e("myException = %s", e)
                            }
                        }
                    }
                }
                // Posted even when the result or bean is null, so observers learn the fetch
                // finished. The other callback only logs and never sets this flag.
                updateNetWork.postValue(true)
            }
            dispatchHttpResponse(
                HttpService.mHttpApi.getNetWorkAddress(mapOf("type" to "1")),
                {
                    Timber.d("")
                },
                { result -> onDataResult(result) })
        }
    }

    fun submitNetWorkState(stateMap: Map<String, String>) {
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                HttpService.mHttpApi.NetWorkStateSubmit(stateMap, Header.tokenHeader),
                {
                    // Both callbacks post true, so this flag signals completion, not success.
                    submitResult.postValue(true)
                },
                {
                    submitResult.postValue(true)
                }
            )
        }
    }
}
