/*
 * Loads market orders page by page for an OrderCondition and appends each successful page to
 * dataSource. It signals observers through needRefreshData and noMoreData. refreshOrders restarts
 * from page 1, while getMoreOrders fetches the next page unless noMoreData is already true. page
 * advances only after a successful response with a non-null list.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.bean.EntrustmentInfoBean
import com.zenbeto.ngdes.bean.MarketEntrustmentBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

class OrderViewModel : BaseViewModel() {

    /**
     * Latest successful response, replaced on every code "0" result.
     */
    var userInfoNew: MarketEntrustmentBean? = null

    val dataSource by lazy {
        ArrayList<EntrustmentInfoBean>()
    }

    val needRefreshData by lazy {
        MutableLiveData<Boolean>(false)
    }

    /**
     * 没有更多记录
     */
    val noMoreData by lazy {
        MutableLiveData(false)
    }

    /**
     * Next page to request, starting at 1.
     */
    var page = 1


    fun refreshOrders(condition: OrderCondition) {
        // Resetting noMoreData first lets the guard in getMoreOrders pass.
        page = 1
        noMoreData.value = false
        getMoreOrders(condition)
    }

    fun getMoreOrders(condition: OrderCondition) {
        if (noMoreData.value == true) {
            return
        }
        launchWithCoroutinesStart {
            val params = HashMap<String, String>().apply {
                // A null amount and the other null filters are sent as empty strings, not left
                // out.
                val amountMsg = if (condition.amount != null) condition.amount.toString() else ""
                put("direction", condition.direction)
                put("coinType", condition.coin)
                put("legalCurrency", condition.legalCurrency ?: "")
                put("payments", condition.payments ?: "")
                put("amount", amountMsg)
                put("page", page.toString())
                put("length", Page.PAGE_SIZE.toString())
            }
            dispatchHttpResponse(HttpService.mHttpApi.getMarketEntrustment(params, Header.tokenHeader),
                { msg ->
                    needRefreshData.postValue(true)
                    ToastUtil.showMessage(msg)
                    stopLoading()
                }, {
                    // Any other code, or a null response, only stops loading; the list, page and
                    // flags stay as they were.
                    if (it != null && it.code == "0") {
                        val result: MarketEntrustmentBean = it.data as MarketEntrustmentBean
                        userInfoNew = result
                        // Page 1 replaces the list instead of appending to it, so a refresh drops
                        // earlier pages.
                        if (page == 1) {
                            dataSource.clear()
                        }
                        val list = result.result
                        if (list != null) {
                            dataSource.addAll(list)
                            noMoreData.postValue(list.size < Page.PAGE_SIZE)
                            page++
                        }
                        // Repeats the rule posted above and also marks a null list as the end. For
                        // example, an empty page or one shorter than Page.PAGE_SIZE posts true.
                        if (result.result == null || result.result?.size == 0) {
                            noMoreData.postValue(true)
                        } else {
                            noMoreData.postValue((result.result?.size ?: 0) < Page.PAGE_SIZE)
                        }
                        needRefreshData.postValue(true)
                    }
                    stopLoading()
                })
        }
    }
}
