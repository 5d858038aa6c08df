/*
 * Backs the personal screen by sending logout and app-version requests through BaseViewModel's
 * dispatchHttpResponse and reporting the results as LiveData flags. Each request raises
 * progressUpdate before the call and lowers it in both the failure and response callbacks.
 * NetUtil.checkSuccess then splits the response into a success branch and an error-message branch.
 * A successful version check stores the returned data in version before posting any flag, so
 * observers can read it when notified.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.VersionInfo
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.AccountTool
import com.zenbeto.ngdes.utils.ToastUtil

class PersonalViewModel : BaseViewModel() {
    val progressUpdate by lazy {
        MutableLiveData(false)
    }

    val logoutUpdate by lazy {
        MutableLiveData(false)
    }
    val appVersionUpdate by lazy {
        MutableLiveData(false)
    }
    val checkAppVersionUpdate by lazy {
        MutableLiveData(false)
    }

    /**
     * Stays null until a version check succeeds with non-null data.
     */
    var version: VersionInfo? = null

    fun getAccount(): String {
        return AccountTool().getMaskAccount()
    }


    fun logout() {
        progressUpdate.postValue(true)
        val param = mapOf<String,String>()
        dispatchHttpResponse(HttpService.mHttpApi.logout(param), {
            progressUpdate.postValue(false)
            ToastUtil.showMessage(it)
        }, { response ->
            progressUpdate.postValue(false)
            NetUtil.checkSuccess(response, { _, _ ->
                logoutUpdate.postValue(true)
            }, { _, msg ->
                ToastUtil.showMessage(msg)
            })
        })
    }

    /**
     * When isShowProgress is false, the progress flag and appVersionUpdate are skipped, but
     * checkAppVersionUpdate is still posted.
     */
    fun checkAppVersion(isShowProgress: Boolean) {
        if (isShowProgress) {
            progressUpdate.postValue(true)
        }
        val param = mapOf("type" to "2")
        dispatchHttpResponse(HttpService.mHttpApi.getVersion(param), {
            if (isShowProgress) {
                progressUpdate.postValue(false)
            }
            ToastUtil.showMessage(it)
        }, { response ->
            if (isShowProgress) {
                progressUpdate.postValue(false)
            }
            NetUtil.checkSuccess(response, { response, _ ->
                if (response?.data != null) {
                    version = response.data
                    if (isShowProgress) {
                        appVersionUpdate.postValue(true)
                    }
                    checkAppVersionUpdate.postValue(true)
                }
            }, { _, msg ->
                ToastUtil.showMessage(msg)
            })
        })
    }
}
