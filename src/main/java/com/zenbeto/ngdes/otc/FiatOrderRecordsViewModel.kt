/*
 * Pages through fiat order records from the HTTP API, filtered by the direction and status values,
 * and collects them into dataSource. needRefresh tells observers to redraw. queryRecords resets
 * the page to 1 and bumps a generation counter, then calls queryMoreRecords to fetch the current
 * page. Each request remembers the generation it started under, and its response is dropped if a
 * newer query began meanwhile. This stops a stale page from mixing into a fresh list.
 */
package com.zenbeto.ngdes.otc

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.base.Page
import com.zenbeto.ngdes.bean.FiatOrderDetailBean
import com.zenbeto.ngdes.model.service.HttpService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FiatOrderRecordsViewModel : BaseViewModel() {

    var direction = MutableLiveData("")
    var status = MutableLiveData("")
    /**
     * Next page to request: queryRecords resets it to 1, and each accepted response increments it.
     */
    var page = 1
    val dataSource = ArrayList<FiatOrderDetailBean>()

    val needRefresh = MutableLiveData(false)

    /**
     * Counts queryRecords calls so that responses from superseded queries can be recognised and
     * ignored.
     */
    private var refreshGeneration = 0

    fun setDirection(direction: String?) {
        // A null direction is stored as an empty string, which is then sent as the filter value.
        this.direction.value = direction ?: ""
    }

    fun setStatus(status: String?) {
        this.status.value = status ?: ""
    }

    fun queryRecords() {
        page = 1
        // Example: a query is in flight under generation 1, then a new query raises it to 2, so
        // when the old reply arrives 1 != 2 and it is discarded.
        refreshGeneration++
        needRefresh.value = true
        queryMoreRecords()
    }

    fun queryMoreRecords() {
        // Captured before launching so the callback compares against the generation at request
        // time.
        val generation = refreshGeneration

        launchWithCoroutinesStart {
            val params = mapOf(
                "pageNo" to page.toString(),
                "pageSize" to Page.PAGE_SIZE.toString(),
                "direction" to direction.value.toString(),
                "status" to status.value.toString(),

                "start" to "",
                "order" to ""
            )
            dispatchHttpResponse(
                HttpService.mHttpApi.getFiatOrderRecords(params, Header.tokenHeader),
                {
                    // Error callback: it shows the message and ends loading, leaving the list and
                    // page unchanged.
                    setMessage(it)
                    stopLoading()
                },
                {
                    stopLoading()
                    it?.let {
                        when {
                            // The adapter reads dataSource, so it changes on the main thread.
                            it.success() -> withContext(Dispatchers.Main) {
                                if (generation != refreshGeneration) return@withContext

                                // Page 1 means a fresh query, so the old rows are replaced rather
                                // than appended to.
                                if (page == 1) {
                                    dataSource.clear()
                                }
                                dataSource.addAll(it.data.result)
                                // Example: after page 1 is loaded, page becomes 2, so the next
                                // queryMoreRecords asks for pageNo=2.
                                page++

                                //通知刷新
                                needRefresh.postValue(true)


                            }
                            else -> {
                                // The reply arrived but was not a success; only the message is
                                // shown, so dataSource and page stay as they were.
                                setMessage(it.message)
                            }
                        }
                    }
                }
            )
        }
    }


}

/**
 *待付款
 */
const val STATUS_WAITING_PAY = "0"

/**
 *待放行
 */
const val STATUS_WAITING_RELEASE = "1"

/**
 *已完成
 */
const val STATUS_DONE = "2"

/**
 *申诉中
 */
const val STATUS_APPEALING = "6"


/**
 *超时取消
 */
const val STATUS_TIME_OUT = "8"

/**
 *主动取消
 */
const val STATUS_CANCELLED = "9"


//买入订单为0
const val DIRECTION_BUY = "0"

//卖出订单为1
const val DIRECTION_SELL = "1"
