/*
 * Fetches the supported languages inside a coroutine started by the base class and stores them in
 * a mutable list. dataResult is posted true on both failure and success, so it only marks that the
 * request finished.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.SupportLanguageBean
import com.zenbeto.ngdes.model.service.HttpService

class LanguageViewModel : BaseViewModel() {

    val dataResult by lazy { MutableLiveData(false) }
    var languages = arrayListOf<SupportLanguageBean>()

    fun getLanguageList() {
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                HttpService.mHttpApi.getSupportLanguage(),
                { msg ->
                    stopLoading()
                    setMessage(msg)
                    dataResult.postValue(true)
                },
                { result ->
                    stopLoading()
                    dataResult.postValue(true)
                    // A null result skips the refill, so the previously loaded languages stay in
                    // place.
                    result?.let {
                        languages.clear()
                        languages.addAll(it.data)
                    }
                }
            )
        }
    }
}
