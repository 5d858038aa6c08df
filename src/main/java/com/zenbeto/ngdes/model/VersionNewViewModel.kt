/*
 * Fetches version information with request type "2" and keeps it only when the returned version is
 * marked updatable, which it signals by posting true to versionInfoUpdata.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData

import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.VersionInfo
import com.zenbeto.ngdes.model.service.HttpService

class VersionNewViewModel : BaseViewModel() {

    val versionInfoUpdata = MutableLiveData<Boolean>(false)

    var versionInfo: VersionInfo? = null

    fun getVersion() {
        // This callback is empty, so a failed request leaves the flag at false and shows nothing
        // to the user.
        dispatchHttpResponse(HttpService.mHttpApi.getVersion(mapOf("type" to "2")), {

        }, {
            NetUtil.checkSuccess(it, { data, msg ->
                if (data != null) {
                    val version = data.data
                    version?.let {
                        // A version that is not updatable leaves versionInfo and the flag as they
                        // were.
                        if (it.isUpdatable){
                            versionInfo = it
                            versionInfoUpdata.postValue(true)
                        }
                    }
                }
            })
        })
    }
}
