/*
 * Sends create or edit requests for a bank card payment method and reports the outcome. Each
 * method packs its arguments into a string map and passes the API call to dispatchHttpResponse
 * with two handlers: the first shows the failure message as a toast. The second either shows a
 * success label and posts true to isDone, or toasts the server message.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * 添加银行卡
 */
class AddBankCardViewModel : BaseViewModel() {
    val name = MutableLiveData<String>()
    val no = MutableLiveData<String>()
    val address = MutableLiveData<String>()

    val isDone = MutableLiveData(false)

    fun addBankCardByHttp(name: String, cardNo: String, address: String, tradePass: String) {

        // The address argument is sent as bankName, and branchName is always an empty string.
        val map = mapOf(
            "name" to name,
            "cardNo" to cardNo,
            "branchName" to "",
            "bankName" to address,
            "tradePass" to tradePass
        )

        dispatchHttpResponse(
            HttpService.mHttpApi.addBankCard(map, Header.tokenHeader),
            { ToastUtil.showMessage(it) },
            { it: DetailDataResult<String>? ->
                when (it!!.success()!!) {
                    true -> {
                        setResourceCode(R.string.labelAddSuccess)
                        // postValue lets the result handler set isDone from any thread.
                        isDone.postValue(true)
                    }
                    else -> ToastUtil.showMessage(it.message!!)
                }
            }

        )
    }

    fun modifyBankCardByHttp(paymentId: Long, name: String, cardNo: String, address: String, tradePass: String) {

        val map = mapOf(
            "paymentId" to paymentId.toString(),
            "cardNo" to cardNo,
            "name" to name,
            "branchName" to "",
            "bankName" to address,
            "tradePass" to tradePass
        )

        dispatchHttpResponse(
            HttpService.mHttpApi.modifyBankCard(map, Header.tokenHeader),
            { ToastUtil.showMessage(it) },
            { it: DetailDataResult<String>? ->
                when (it!!.success()!!) {
                    true -> {
                        // Editing reuses the same success label as adding.
                        setResourceCode(R.string.labelAddSuccess)
                        isDone.postValue(true)
                    }
                    else -> ToastUtil.showMessage(it.message!!)
                }
            }

        )
    }
}
