/*
 * Loads payment data and switches single payments on or off through HttpService, publishing
 * results as LiveData. fetchPayments posts the response data to payments, while handlePayment
 * sends paymentId and an action code, then sets isDone and a message or string resource. Both
 * paths call stopLoading first, and route errors and unsuccessful responses to setMessage.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.Payment
import com.zenbeto.ngdes.model.service.HttpService

class PaymentsViewModel: BaseViewModel() {

    var payments = MutableLiveData<Payment>()
    /**
     * Starts false and becomes true after a switch call fails or returns a non-null body, even an
     * unsuccessful one.
     */
    var isDone = MutableLiveData<Boolean>(false)

    fun fetchPayments() {
        launchWithCoroutinesWithLoading({
            dispatchHttpResponse(HttpService.mHttpApi.getPayments(), {
                stopLoading()
                setMessage(it)
            }, {
                stopLoading()
                // A null body leaves payments unchanged and shows no message.
                if (it != null) {
                    if (it.success()) {
                        payments.postValue(it.data)
                    } else {
                        setMessage(it.message)
                    }
                }
            })
        })
    }


    fun disablePayment(paymentId: Long) {
        handlePayment(paymentId, "0")
    }

    fun enablePayment(paymentId: Long) {
        handlePayment(paymentId, "1")
    }

    private fun handlePayment(paymentId: Long, action: String) {
        launchWithCoroutinesStart({
            val params = mapOf<String, String>("paymentId" to "$paymentId", "action" to action)
            dispatchHttpResponse(HttpService.mHttpApi.paymentSwitch(params), {
                stopLoading()
                isDone.postValue(true)
                setMessage(it)
            }, {
                stopLoading()
                if (it != null) {
                    isDone.postValue(true)
                    if (it.success()) {
                        // Action "0" (disablePayment) picks the shut-success label; any other
                        // action picks open-success.
                        if (action == "0") {
                            setResourceCode(R.string.label_shut_success)
                        } else {
                            setResourceCode(R.string.label_open_success)
                        }
                    } else {
                        setMessage(it.message)
                    }
                }
            })
        })
    }

    fun getQrBitmap() {

    }
}
