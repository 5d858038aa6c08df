/*
 * Fetches one information item by id and exposes it through information. progressUpdate is posted
 * true before the request and false in both the error and the success callback, so a progress
 * indicator never stays on.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.InformationBean
import com.zenbeto.ngdes.model.service.HttpService

class BannersDetailsModel : BaseViewModel() {

    val progressUpdate by lazy { MutableLiveData<Boolean>(false) }
    val information by lazy { MutableLiveData<InformationBean>() }
    fun getMediumDetail(informationId: String) {
        progressUpdate.postValue(true)
        dispatchHttpResponseNew(
            HttpService.mHttpApi.getMediumDetail(mapOf("id" to informationId)),
            error = {
                showToast(it)
                progressUpdate.postValue(false)
            }, success = {
                progressUpdate.postValue(false)
                information.postValue(it.data as InformationBean?)
            })
    }
}
