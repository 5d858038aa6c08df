/*
 * Fetches history orders one page at a time, and the trades of a single order, into two lists that
 * callers read once a LiveData flag turns true. Each fetch posts true to progressUpadata, sends a
 * form map through dispatchHttpResponse, and posts false in both its error and response callbacks.
 * Only the response callback rebuilds the list and posts its refresh flag, so the error path never
 * fires that flag.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.bean.HistoricalRecordsDetailsBean
import com.zenbeto.ngdes.bean.HistoryOrderBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ToastUtil

/**
 * 合约历史委托相关viewmodel
 */
class PerpetualHistoricalRecordsViewModel : BaseViewModel() {

    // 委托数据 list
    val historyOrderList by lazy { ArrayList<HistoryOrderBean>() }
    // 详细数据 list
    val historicalRecordsDetailsList by lazy { ArrayList<HistoricalRecordsDetailsBean>() }

    // 数据刷新
    val historyEntrustUpadata by lazy { MutableLiveData(false) }
    /**
     * Set true after each trade-list response, whether it succeeded or not; observers should then
     * read historicalRecordsDetailsList.
     */
    val dealHistoryUpadata by lazy { MutableLiveData(false) }
    // 进度条
    val progressUpadata by lazy { MutableLiveData(false) }

    /**
     * 获取历史委托列表
     */
    fun getHistoryEntrustData(
        pageNum: Int,
        orderType: String? = null,
        instrumentId: String? = null,
        entrustType: String? = null
    ) {

        // start is the zero-based offset: if PAGE_SIZE is 20, pageNum 3 gives start 40. Null or
        // empty filters are sent as empty strings.
        progressUpadata.postValue(true)
        // 每页 20 条
        val map: Map<String, String> = mapOf(
            "start" to ((pageNum - 1) * Page.PAGE_SIZE).toString(),
            "page" to pageNum.toString(),
            "length" to Page.PAGE_SIZE.toString(),
            "orderType" to (if (orderType.isNullOrEmpty()) "" else orderType),
            "instrumentId" to (if (instrumentId.isNullOrEmpty()) "" else instrumentId),
            "entrustType" to (if (entrustType.isNullOrEmpty()) "" else entrustType)
        )

        // The first lambda handles transport errors with a toast; the second handles any server
        // reply.
        dispatchHttpResponse(HttpService.mHttpApi.historyOrderPage(map),
            {
                progressUpadata.postValue(false)
                ToastUtil.showMessage(it)
            },
            {
                progressUpadata.postValue(false)
                // On success the list is replaced, not appended, so it holds one page only. A null
                // result leaves the previous items untouched.
                if (it?.code == NetUtil.SUCCESS) {
                    it?.data?.result?.let {
                        historyOrderList.clear()
                        historyOrderList.addAll(it)
                    }

                } else if (it?.message != null) {
                    ToastUtil.showMessage(it?.message!!)
                } else {
                    ToastUtil.showMessage(R.string.tips_fail_access)
                }
                // Posted after the success path and after both failure toasts, so the screen
                // refreshes either way.
                historyEntrustUpadata.postValue(true)
            }
        )
    }


    /**
     * 获取历史成交详情deal 列表
     */
    fun getDealHistoryData(listOrderSysId: String, bean: HistoricalRecordsDetailsBean) {
        progressUpadata.postValue(true)
        launchWithCoroutinesWithLoading {
            val map: Map<String, String> = mapOf(
                "orderId" to listOrderSysId
            )
            dispatchHttpResponse(HttpService.mHttpApi.tradesOfOrder(map),
                {
                    progressUpadata.postValue(false)
                    ToastUtil.showMessage(it)
                },
                {
                    // The passed-in bean always becomes the first row, even when the request then
                    // fails.
                    progressUpadata.postValue(false)

                    // 详情 list
                    historicalRecordsDetailsList.clear()
                    // 将交易bean 塞进去
                    historicalRecordsDetailsList.add(bean)

                    if (it?.code == NetUtil.SUCCESS) {
                        it?.data?.result?.let {
                            val gson = Gson()
                            // The result is written back to JSON and parsed as a list of
                            // HistoricalRecordsDetailsBean, turning whatever type the API gives
                            // into detail rows.
                            var list = gson.fromJson<List<HistoricalRecordsDetailsBean?>>(
                                gson.toJson(it),
                                object : TypeToken<List<HistoricalRecordsDetailsBean?>?>() {}.type
                            ) as List<HistoricalRecordsDetailsBean>
                            historicalRecordsDetailsList.addAll(list)
                        }
                    } else if (it?.message != null) {
                        ToastUtil.showMessage(it?.message!!)
                    } else {
                        ToastUtil.showMessage(R.string.tips_fail_access)
                    }
                    dealHistoryUpadata.postValue(true)
                }
            )
        }
    }
}
