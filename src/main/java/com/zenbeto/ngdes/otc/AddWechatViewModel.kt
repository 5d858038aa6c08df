/*
 * Uploads an optional QR image, then adds or edits a WeChat payment entry through HttpService,
 * with both requests running on Dispatchers.IO inside viewModelScope. Both methods follow the same
 * order: start loading, upload the file if a path is given, and send a form map that carries the
 * returned URL. They then stop loading and report through the message helpers, setting isDone to
 * true on success.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.apis.network.Result
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.getUploadImageParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddWechatViewModel : BaseViewModel() {

    /**
     * Starts false and is only set to true, by postValue from the IO coroutine, after an add or
     * modify call reports success.
     */
    val isDone = MutableLiveData<Boolean>(false)

    fun addWechatByHttp(
        name: String,
        account: String,
        file: String?,
        tradePass: String
    ) {
        // Loading begins on the caller's thread before the coroutine starts, and each exit path
        // below calls stopLoading.
        startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Stays empty when file is null, so the request still sends a qrPicUrl key with an
                // empty value.
                var qrPicUrl = ""
                if (file != null) {
                    // blockingGet holds the IO thread until the upload finishes, so the URL is
                    // known before the payment map is built; a failed unchecked cast throws into
                    // the catch below.
                    val resp = HttpService.mHttpApi.uploadFileNew(
                        getUploadImageParam(file)
                    ).blockingGet() as DetailDataResult<String>
                    if (resp.success()) {
                        qrPicUrl = resp.data
                    } else {
                        stopLoading()
                        ToastUtil.showMessage(R.string.labelImageSavedFailed)
                        // Returning here skips the payment request, so no entry is sent after a
                        // failed upload.
                        return@launch
                    }
                }

                // The first callback forwards its argument to setMessage; in the second, a null
                // Result only ends loading, and a failed one shows its message.
                dispatchHttpResponse(
                    HttpService.mHttpApi.addPaymentWechat(
                        mapOf(
                            Pair("name", name),
                            Pair("account", account),
                            Pair("tradePass", tradePass),
                            Pair("qrPicUrl", qrPicUrl)
                        )
                    ),
                    {
                        stopLoading()
                        setMessage(it)
                    },
                    { it: Result? ->
                        stopLoading()
                        if (it != null) {
                            if (it.success()) {
                                setResourceCode(R.string.labelAddSuccess)
                                // postValue is used because this runs on an IO thread.
                                isDone.postValue(true)

                            } else {
                                setMessage(it.message)
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                // Any exception in the try block, including one from the payment call, shows the
                // image failure text.
                stopLoading()
                ToastUtil.showMessage(R.string.labelImageSavedFailed)
            }

        }
    }

    /**
     * Same flow as addWechatByHttp, with the nullable paymentId added to the map as is.
     */
    fun modifyWechatByHttp(
        paymentId: String?,
        name: String,
        account: String,
        file: String?,
        tradePass: String
    ) {
        startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var qrPicUrl = ""
                if (file != null) {
                    val resp = HttpService.mHttpApi.uploadFileNew(
                        getUploadImageParam(file)
                    ).blockingGet() as DetailDataResult<String>
                    if (resp.success()) {
                        qrPicUrl = resp.data
                    } else {
                        stopLoading()
                        ToastUtil.showMessage(R.string.labelImageSavedFailed)
                        return@launch
                    }
                }

                dispatchHttpResponse(
                    HttpService.mHttpApi.modifyPaymentWechat(
                        mapOf(
                            Pair("paymentId", paymentId),
                            Pair("name", name),
                            Pair("account", account),
                            Pair("tradePass", tradePass),
                            Pair("qrPicUrl", qrPicUrl)
                        )
                    ),
                    {
                        stopLoading()
                        setMessage(it)
                    },
                    { it: Result? ->
                        stopLoading()
                        if (it != null) {
                            if (it.success()) {
                                // Only the success text differs from the add path.
                                setResourceCode(R.string.labelChangeSuccess)
                                isDone.postValue(true)
                            } else {
                                setMessage(it.message)
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                stopLoading()
                ToastUtil.showMessage(R.string.labelImageSavedFailed)
            }

        }
    }
}
