/*
 * Loads market data over HTTP for a candlestick chart screen and passes it on through callbacks
 * and LiveData flags. Market-list and order-book responses are parsed from protobuf bytes and
 * handed to caller-supplied lambdas. Kline history is parsed into the shared klineDatas list and
 * announced through klineDatasUpdate. Requests use the globally selected market and the socket's
 * current kline period. getStartTime rewrites endTime as a side effect, so it must run before
 * getKlinInfo, which sends that stored endTime as the upper bound of the history window.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.KChartBean
import com.zenbeto.ngdes.bean.MarketResponse
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.socket.socket.TimeBlock
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto.Ask
import com.ourbit.market.v3.proto.MarketProto.Bid
import com.ourbit.market.v3.proto.MarketProto.EntrustResp
import com.ourbit.market.v3.proto.MarketProto.Kline
import com.ourbit.market.v3.proto.MarketProto.KlineResp
import com.ourbit.market.v3.proto.MarketProto.Market
import com.ourbit.market.v3.proto.MarketProto.MarketResp

class KLineViewModel : BaseViewModel() {
    val sidebarInfo: kotlin.collections.ArrayList<MarketResponse> by lazy { java.util.ArrayList<MarketResponse>() }
    val klineDatas: kotlin.collections.ArrayList<KChartBean> by lazy { java.util.ArrayList<KChartBean>() }
    val sidebarInfoUpdate by lazy { MutableLiveData(false) }
    val loadingUpdate by lazy { MutableLiveData(false) }
    val klineDatasUpdate by lazy { MutableLiveData(false) }

    /**
     * Number of candles requested per page; getStartTime subtracts this many period units from
     * endTime.
     */
    val pageTotal = 100L
    /**
     * Upper bound of the history window; it starts at creation time and is overwritten by
     * getStartTime.
     */
    var endTime =  System.currentTimeMillis()

    fun getHomeList(foo: (MutableList<Market>) -> Unit) {
        dispatchHttpResponse(
            HttpServiceNew.mHttpApi.getHomeList(emptyMap()), errorBlock = {
                com.zenbeto.ngdes.utils.ToastUtil.showMessage(it)
            }, block = {
                try {
                    // On a parse exception `foo` is not called and the error message is shown.
                    var marketResp: MarketResp? = MarketResp.parseFrom(it)
                    // foo runs only when parsing yields a response; the stream is closed in
                    // finally either way.
                    marketResp?.marketsList?.let(foo)
                } catch (e: Exception) {
                    com.zenbeto.ngdes.utils.ToastUtil.showMessage(R.string.errorNetwork)
                } finally {
                    it?.close()
                }

            })
    }

    fun getEntrust(foo: (MutableList<Ask>, MutableList<Bid>) -> Unit) {
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                HttpServiceNew.mHttpApi.getEntrust(
                    params = mapOf(
                        "instrumentId" to GlobalValue.selectMarketId
                    )
                ), errorBlock = {
                    ToastUtil.showMessage(it)
                }, block = {
                    try {
                        val resp = EntrustResp.parseFrom(it)
                        // Drops a response whose instrument no longer matches the selected market,
                        // so a late reply after switching markets does not overwrite the book.
                        if(resp != null && resp.instrumentId == GlobalValue.selectMarketId) {
                            foo(resp.askListList, resp.bidListList)
                        }
                    } catch (e: Exception) {
                        ToastUtil.showMessage(R.string.errorNetwork)
                    } finally {
                        it?.close()
                    }
                })
        }
    }

    fun getStartTime(endTime: Long): Long {
        val unit = getOneTimeUnit()
        val start = System.currentTimeMillis() - endTime
        // If endTime lies at least one second in the past, it is pulled back by one period.
        // Example with 1-minute candles: unit is 60000, so an endTime of E becomes E-60000 and the
        // returned start is E-60000-6000000.
        this.endTime = if(start >=1000) endTime-unit else endTime
        return this.endTime - unit * pageTotal
    }

    fun getOneTimeUnit(): Long {
        // SocketUtil.klineTime is compared with each TimeBlock value, and any period that matches
        // none of them falls through to the default.
        return when (SocketUtil.klineTime) {
            TimeBlock.ONEMIN.value -> 60000L
            TimeBlock.FIVEMIN.value -> 60000L*5
            TimeBlock.FIFTEENMIN.value -> 60000L*15
            TimeBlock.THIRTYMIN.value -> 60000L*30
            TimeBlock.ONEHOUR.value -> 3600000L
            TimeBlock.FOURHOUR.value -> 3600000L*4
            else -> 86400000L //默认一天一根数据
        }
    }

    var isInitLoad = true
    fun getKlinInfo(startTime:Long,isInit: Boolean) {
        // Stored on the instance so it can still be read after the asynchronous response arrives.
        isInitLoad = isInit
        loadingUpdate.postValue(true)
        launchWithCoroutinesWithLoading {
            dispatchHttpResponse(
                HttpServiceNew.mHttpApi.klineHistory(
                    params = mapOf(
                        "instrumentId" to GlobalValue.selectMarketId,
                        "period" to SocketUtil.klineTime,
                        "startTime" to startTime.toString(),
                        "endTime" to this.endTime.toString(),
                    )
                ), errorBlock = {
                    loadingUpdate.postValue(false)
                    ToastUtil.showMessage(it)
                }, block = {
                    try {
                        // The list is cleared before parsing, so a failed parse leaves it empty or
                        // partly filled, and no klineDatasUpdate is posted.
                        klineDatas.clear()
                        val miniResp = KlineResp.parseFrom(it)
                        miniResp?.klinesList?.let {
                            for (item in it) {
                                klineDatas.add(item.getData())
                            }
                        }
                        // Posts true only when at least one candle was parsed.
                        klineDatasUpdate.postValue(klineDatas.size > 0)
                    } catch (e: Exception) {
                    } finally {
                        it?.close()
                        // Runs in finally so the loading flag resets even when parsing throws.
                        loadingUpdate.postValue(false)
                    }
                }
            )
        }
    }

    private fun Kline.getData(): KChartBean {
        return KChartBean().let {
            it.open = this.open.toFloat()
            it.close = this.close.toFloat()
            it.high = this.high.toFloat()
            it.low = this.low.toFloat()
            it.amount = this.count.toFloat()
            // seconds to milliseconds
            it.ts = "${this.ts}000".toLong()
            // ts, time and id all hold the same millisecond value; for example, a ts of 1700
            // becomes 1700000 in all three fields.
            it.time = it.ts
            it.id = it.ts
            it
        }
    }

    fun getPerpetualInstrumentList(){
    }
}
