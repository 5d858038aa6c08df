/*
 * Adds or edits an Alipay payment method. Each call shows loading and, if a QR image path is
 * given, uploads it first to get its URL. It then posts the form through HttpService and reports
 * the result through BaseViewModel's message helpers and isDone. The work runs on an IO coroutine
 * in viewModelScope, which blocks on the upload Single. stopLoading is called on the failure
 * branches and in both response callbacks.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.getUploadImageParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddAlipayViewModel : BaseViewModel() {
    /**
     * Starts false and is posted true only after a successful add or modify response. Nothing here
     * resets it.
     */
    val isDone = MutableLiveData<Boolean>(false)

    // 添加支付宝
    fun addAlipayByHttp(
        name: String,
        account: String,
        file: String?,
        tradePass: String
    ) {
        startLoading()
        // Uses the IO dispatcher because the upload below uses blockingGet, which holds the thread
        // until the Single finishes.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val param = mutableMapOf<String, String>()
                param["name"] = name
                param["account"] = account
                param["tradePass"] = tradePass
                // With no image, qrPicUrl is sent as an empty string rather than left out.
                if (file == null) {
                    param["qrPicUrl"] = ""
                } else {
                    // Waits for the upload on this IO thread, and the returned data becomes
                    // qrPicUrl. An exception thrown here is handled by the catch below.
                    val result = HttpService.mHttpApi.uploadFileNew(getUploadImageParam(file)).blockingGet()
                    if (result.success()) {
                        param["qrPicUrl"] = result.data
                    } else {
                        stopLoading()
                        ToastUtil.showMessage(R.string.labelImageSavedFailed)
                        // Leaves the coroutine without submitting the form when the upload reports
                        // failure.
                        return@launch
                    }
                }
                // The first lambda passes its argument to setMessage. The second receives the
                // response, which may be null, and then nothing beyond stopLoading happens.
                dispatchHttpResponse(HttpService.mHttpApi.addPaymentAlipay(param), {
                    stopLoading()
                    setMessage(it)
                }, {
                    stopLoading()
                    it?.apply {
                        if (success()) {
                            setResourceCode(R.string.labelAddSuccess)
                            isDone.postValue(true)
                        } else {
                            setMessage(message)
                        }
                    }
                })
            } catch (e: Exception) {
                // Any exception, including one from the payment request, shows the image-save
                // failure text.
                stopLoading()
                ToastUtil.showMessage(R.string.labelImageSavedFailed)
            }
        }
    }

    // 修改支付宝
    fun modifyAlipayByHttp(
        paymentId: String?, name: String,
        account: String,
        file: String?,
        tradePass: String
    ) {
        startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Values are nullable because paymentId may be null, and it is still put under its
                // key.
                val param = mutableMapOf<String, String?>()
                param["paymentId"] = paymentId
                param["name"] = name
                param["account"] = account
                param["tradePass"] = tradePass
                if (file == null) {
                    param["qrPicUrl"] = ""
                } else {
                    val result = HttpService.mHttpApi.uploadFileNew(getUploadImageParam(file)).blockingGet()
                    if (result.success()) {
                        param["qrPicUrl"] = result.data
                    } else {
                        stopLoading()
                        ToastUtil.showMessage(R.string.labelImageSavedFailed)
                        return@launch
                    }
                }
                // Same flow as adding, except success shows the change message.
                dispatchHttpResponse(HttpService.mHttpApi.modifyPaymentAlipay(param), {
                    setMessage(it)
                    stopLoading()
                }, {
                    stopLoading()
                    it?.apply {
                        if (success()) {
                            setResourceCode(R.string.labelChangeSuccess)
                            isDone.postValue(true)
                        } else {
                            setMessage(message)
                        }
                    }
                })
            } catch (e: Exception) {
                stopLoading()
                ToastUtil.showMessage(R.string.labelImageSavedFailed)
            }
        }
    }

}
