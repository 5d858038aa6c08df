/*
 * Fetches a Google QR code URL and exposes the request's loading state and result through
 * LiveData. getGoogleQrCodeUrl raises progressUpdate, sends an empty request through
 * dispatchHttpResponse, and lowers it again on either outcome. On success with data, the payload
 * is stored in bean and beanUpdate signals it; errors show a toast.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.bean.GoogleQrCodeUrlBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class BindingGoogleViewModel : BaseViewModel() {

    /**
     * Assigned only when a successful response carries non-null data; read it after beanUpdate
     * turns true.
     */
    var bean: GoogleQrCodeUrlBean? = null
    var accountInfo: AccountInfoBean? = null

    val progressUpdate by lazy {
        MutableLiveData(false)
    }

    val beanUpdate by lazy {
        MutableLiveData(false)
    }

    /**
     * 获取google 二维码
     */
    fun getGoogleQrCodeUrl() {
        // postValue hands updates to the main thread, so these calls also work from the response
        // callback thread.
        progressUpdate.postValue(true)
        dispatchHttpResponse(
            HttpService.mHttpApi.getGoogleQrCodeUrl(emptyMap()),
            errorBlock = { error ->
                progressUpdate.postValue(false)
                ToastUtil.showMessage(error)
            },
            block = { response ->
                progressUpdate.postValue(false)
                NetUtil.checkSuccess(response, { t, msg ->
                    t?.let {
                        // A successful response with null data changes nothing and shows no
                        // message.
                        it.data?.let { data ->
                            bean = data
                            // Posted after bean is assigned, so observers see the new value; it is
                            // never reset to false here.
                            beanUpdate.postValue(true)
                        }
                    }
                }, { _, msg ->
                    ToastUtil.showMessage(msg)
                })
            })
    }
}
