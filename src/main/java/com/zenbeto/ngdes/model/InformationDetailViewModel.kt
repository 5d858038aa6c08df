/*
 * Fetches one information item's detail by id and publishes it through LiveData, with a progress
 * flag set before the request and cleared in whichever callback runs.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.InformationBean
import com.zenbeto.ngdes.model.service.HttpService

class InformationDetailViewModel : BaseViewModel() {

    val progressUpdate by lazy { MutableLiveData(false) }
    val information by lazy { MutableLiveData<InformationBean>() }

    fun initInfo(informationId: String) {
        progressUpdate.postValue(true)
        dispatchHttpResponseNew(
            HttpService.mHttpApi.getMediumDetail(mapOf("id" to informationId)), { msg ->
                showToast(msg)
                // Progress is cleared on failure as well, so the indicator does not stay on after
                // an error.
                progressUpdate.postValue(false)
            }, { result ->
                progressUpdate.postValue(false)
                // The `as` cast throws if the response data is not an InformationBean.
                information.postValue(result.data as InformationBean)
            }
        )
    }
}
