/*
 * Loads one fiat OTC order's detail and its payment options over HttpService and sends pay, cancel
 * and coin-release requests, publishing results through LiveData. queryOrderRecordDetail must fill
 * detail first, because payOrder, cancelOrder, releaseCoinByHttp and the default-payment choice
 * all read the order id or status from detail.value. Pay, cancel and successful release post
 * needRefreshDetail, and refreshOrderRecordDetail clears the payment state and fetches the detail
 * again.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.FiatOrderDetailBean
import com.zenbeto.ngdes.bean.PaymentBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class FiatOrderRecordDetailViewModel : BaseViewModel() {
    /**
     * Set to true after any server response to pay or cancel, and after a successful release;
     * never reset here.
     */
    val needRefreshDetail = MutableLiveData(false)

    val detail = MutableLiveData<FiatOrderDetailBean>()

    /**
     * Filled only by getPaymentsOfOTCOrder and not observable itself; isPaymentsLoaded announces
     * each fill.
     */
    val payments = ArrayList<PaymentBean>()
    val isPaymentsLoaded = MutableLiveData(false)

    /**
     * The chosen payment: taken from the detail when its status is "1", otherwise defaulted to the
     * first loaded payment.
     */
    val payment = MutableLiveData<PaymentBean>()

    fun refreshOrderRecordDetail() {
        // No-op when no detail has been loaded yet. Otherwise the old selection and list are
        // dropped so they can't outlive the order they came from.
        detail.value?.run {
            this@FiatOrderRecordDetailViewModel.payment.value = null
            payments.clear()
            queryOrderRecordDetail(otcOrderId)
        }
    }

    fun queryOrderRecordDetail(id: Long) {
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                HttpService.mHttpApi.getFiatOrderDetail(
                    mapOf("otcOrderId" to "$id"),
                    Header.getTokenHeader(),
                ), {
                    setMessage(it)
                    stopLoading()
                }, {
                    stopLoading()
                    it?.run {
                        if (it.success()) {
                            (it.data as FiatOrderDetailBean).run {
                                // Only this status copies the order's own payment into the
                                // selection; getPaymentsOfOTCOrder skips its default in this case,
                                // so the two never compete.
                                if (this.status == "1") {
                                    this@FiatOrderRecordDetailViewModel.payment.postValue(this.payment)
                                }
                                this@FiatOrderRecordDetailViewModel.detail.postValue(this)
                            }
                        } else {
                            setMessage(it.message)
                            // This response code also asks the UI to sign in again, besides
                            // showing the message.
                            if (it.code == "30001") {
                                needSigninLiveData.postValue(true)
                            }
                        }
                    }
                },
            )
        }
    }

    fun payOrder() {
        val orderId = detail.value?.otcOrderId
        val paymentId = payment.value?.paymentId
        // Both the order and a selected payment are required; if either is missing, nothing is
        // sent and no feedback is given.
        if (orderId != null && paymentId != null) {
            launchWithCoroutinesWithLoading {
                dispatchHttpResponse(
                    HttpService.mHttpApi.fiatOrderConfirmPay(
                        mapOf(
                            "otcOrderId" to "$orderId",
                            "paymentId" to "$paymentId",
                        ),
                        Header.getTokenHeader(),
                    ), {
                        stopLoading()
                        setMessage(it)
                    }, {
                        it?.run {
                            if (it.success()) {
                                setResourceCode(R.string.labelSuccess)
                                ToastUtil.showMessage(R.string.labelSuccess)
                            } else {
                                if (it.code == "30001") {
                                    needSigninLiveData.postValue(true)
                                }
                                stopLoading()
                                setMessage(it.message)
                            }
                            // Posted on success and failure alike so the screen reloads the
                            // order's current state.
                            needRefreshDetail.postValue(true)
                        }
                    },
                )
            }
        }
    }

    fun cancelOrder() {
        detail.value?.otcOrderId?.let {
            launchWithCoroutinesWithLoading {
                dispatchHttpResponse(
                    HttpService.mHttpApi.cancelFiatOrder(
                        mapOf("otcOrderId" to "$it"),
                        Header.getTokenHeader(),
                    ), {
                        stopLoading()
                        setMessage(it)
                    }, {
                        it?.run {
                            if (it.success()) {
                                setResourceCode(R.string.labelSuccess)
                            } else {
                                setMessage(it.message)
                            }
                            needRefreshDetail.postValue(true)
                        }
                    }
                )
            }
        }

    }

    fun getPaymentsOfOTCOrder(orderId: Long) {
        launchWithCoroutinesStart {
            dispatchHttpResponse(
                HttpService.mHttpApi.getFiatOrderPayments(
                    mapOf("otcOrderId" to "$orderId"),
                    Header.getTokenHeader(),
                ), {
                    stopLoading()
                    setMessage(it)
                }, {
                    it?.run {
                        if (it.success()) {
                            payments.clear()
                            // Replaces the whole list, so a repeat call does not append
                            // duplicates.
                            payments.addAll(it.data as List<PaymentBean>)
                            isPaymentsLoaded.postValue(true)

                            detail.value?.run {
                                val viewModel = this@FiatOrderRecordDetailViewModel
                                // With payments [A, B] and status "2", A becomes the selection;
                                // with an empty list or status "1", the selection is left
                                // unchanged. If detail.value is still null when this runs, no
                                // default is chosen.
                                if (viewModel.payments.size > 0 && status != "1") {
                                    viewModel.payment.postValue(viewModel.payments[0])
                                }
                            }
                        } else {
                            setMessage(it.message)
                        }
                    }
                })
        }
    }


    //释放币
    fun releaseCoinByHttp(tradePass: String) {
        // Read before loading starts; the password and this id are the only request fields.
        val orderId = detail.value?.otcOrderId
        startLoading()
        dispatchHttpResponse(
            HttpService.mHttpApi.releaseCoin(
                mapOf(
                    "tradePass" to tradePass,
                    "otcOrderId" to orderId.toString()
                )
            ), {
                stopLoading()
                setMessage(it)
            }, {
                stopLoading()
                it?.apply {
                    if (it.success()) {
                        needRefreshDetail.postValue(true)
                        setResourceCode(R.string.labelSuccess)
                    } else {
                        setMessage(it.message)
                    }
                }
            })
    }

}
