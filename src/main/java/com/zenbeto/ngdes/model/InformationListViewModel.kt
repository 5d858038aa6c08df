/*
 * Loads one page of announcements, replaces the held list with it and signals observers through a
 * LiveData flag. A progress flag is posted true before the request and false once either callback
 * runs. Network errors and failures reported by the server each show a toast.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AnnounceListBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class InformationListViewModel : BaseViewModel() {

    val progressUpdate = MutableLiveData(false)
    val informationListUpdate = MutableLiveData(false)

    /**
     * Observers read this list after informationListUpdate fires. Each successful load clears and
     * refills it, so it holds only the latest page.
     */
    val list = ArrayList<AnnounceListBean>()

    fun getAnnounceList(page: String, size: String) {
        progressUpdate.postValue(true)
        dispatchHttpResponse(
            HttpService.mHttpApi.getAnnounceList(mapOf("page" to page, "size" to size)),
            {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(it)
            },
            {
                progressUpdate.postValue(false)
                NetUtil.checkSuccess(
                    it, { result, _ ->
                        result?.data?.let { data ->
                            list.clear()
                            list.addAll(data)
                            // True is posted on every load, so observers must handle each emission
                            // rather than a change in value.
                            informationListUpdate.postValue(true)
                        }
                    },
                    { _, msg ->
                        ToastUtil.showMessage(msg)
                    }
                )


            }
        )
    }
}
