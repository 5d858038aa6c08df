/*
 * Collects an appeal's order id, type and comment as LiveData and submits them as a new appeal.
 * proposeOrderTicket checks its inputs first, then sends the three values as strings with the
 * token header inside the loading coroutine. isDone turns true only when the server accepts the
 * appeal.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.model.service.HttpService

class FiatAppealViewModel : BaseViewModel() {
    val otcOrderId = MutableLiveData<Long>()
    val ticketType = MutableLiveData<String>("")
    val ticketComment = MutableLiveData<String>("")

    val isDone = MutableLiveData(false)


    fun proposeOrderTicket() {
        // A null or empty type stops before any request is sent and shows a resource message
        // instead.
        if (ticketType.value.isNullOrEmpty()) {
            setResourceCode(R.string.labelEMptyTicketType)
            return
        }
        // Type "00" also needs a comment, while other types may be sent with an empty one.
        if (ticketType.value == "00" && ticketComment.value.isNullOrEmpty()) {
            setResourceCode(R.string.labelEmptyTicketComment)
            return
        }

        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                HttpService.mHttpApi.applyFiatOrderAppeal(
                    mapOf(
                        "otcOrderId" to otcOrderId.value.toString(),
                        "ticketType" to ticketType.value.toString(),
                        "ticketComment" to ticketComment.value.toString()
                    ),
                    Header.tokenHeader
                ),
                errorBlock = {
                    stopLoading()
                    setMessage(it)
                },
                block = {
                    it?.run {
                        if (success()) {
                            setResourceCode(R.string.labelSuccess)
                            // Nothing here resets isDone, so once set it stays true for this view
                            // model.
                            isDone.postValue(true)
                        } else {
                            setMessage(it.message)
                        }

                    }
                }
            )
        }
    }
}
