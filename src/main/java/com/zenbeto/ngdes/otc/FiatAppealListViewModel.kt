/*
 * Loads the appeal tickets of one fiat order and cancels single tickets, both through the shared
 * HttpService API with the token header. Each request runs in the base class's loading coroutine,
 * and both the error and response paths stop loading before they report. A successful list load
 * replaces the contents of dataSource and only then signals isLoaded. A cancel only reports a
 * success string and does not reload the list itself.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.FiatOrderAppealTicket
import com.zenbeto.ngdes.model.service.HttpService

class FiatAppealListViewModel : BaseViewModel() {

    /**
     * A plain list rather than LiveData: observers learn of new rows through isLoaded, not from
     * this list.
     */
    val dataSource = arrayListOf<FiatOrderAppealTicket>()
    val isLoaded = MutableLiveData<Boolean>(false)

    fun queryAppealList(orderId: Long) {
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                HttpService.mHttpApi.getFiatOrderAppealTicketList(
                    mapOf("otcOrderId" to orderId.toString()),
                    Header.tokenHeader
                ),
                errorBlock = {
                    stopLoading()
                    setMessage(it)
                },
                block = {
                    stopLoading()
                    it?.run {
                        // A null response matches neither branch and shows nothing, while a failed
                        // response shows the server's message.
                        if (success()) {
                            dataSource.clear()
                            dataSource.addAll(it.data)
                            // Posted only after the list is refilled, so anything reacting to the
                            // flag reads the new rows.
                            isLoaded.postValue(true)
                        } else {
                            setMessage(it.message)
                        }
                    }
                }
            )
        }
    }

    fun cancelTicket(ticketId: Long) {
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                HttpService.mHttpApi.cancelFiatOrderAppeal(
                    mapOf("ticketId" to ticketId.toString()),
                    Header.tokenHeader
                ),
                errorBlock = {
                    stopLoading()
                    setMessage(it)
                },
                block = {
                    stopLoading()
                    it?.run {
                        if (success()) {
                            // The caller must call queryAppealList again to see the cancelled
                            // ticket in dataSource.
                            setResourceCode(R.string.labelSuccess)
                        } else {
                            setMessage(it.message)
                        }
                    }
                }
            )
        }
    }

}
