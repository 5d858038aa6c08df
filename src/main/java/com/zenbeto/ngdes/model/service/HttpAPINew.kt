/*
 * Declares the Retrofit POST endpoints for market lists, entrusts, contract assets, historical
 * kline quotes, real orders, funding rate, stop orders, positions and total asset value. Each call
 * except the asset one sends a map as the request body, and every call returns an RxJava Single of
 * the raw response stream for the caller to parse. Both stop-order calls share one path and differ
 * only in the body's value type.
 */
package com.zenbeto.ngdes.model.service

import io.reactivex.Single
import java.io.InputStream
import retrofit2.http.Body
import retrofit2.http.POST

interface HttpAPINew {

    // 主页数据
    @POST("tradebff/market/v1/markets")
    fun getHomeList(@Body data: Map<String, String>): Single<InputStream>

    @POST("tradebff/market/v1/entrust")
    fun getEntrust(@Body params: Map<String, String>): Single<InputStream>

    // 合约资产
    @POST("tradebff/order/v1/ext/asset")
    fun getPerpetualTradeAsset(@Body data: Map<String, String>): Single<InputStream>

    //合约历史k线报价
    @POST("tradebff/market/v1/klineHistory")
    fun klineHistory(@Body params: Map<String, String>): Single<InputStream>

    @POST("tradebff/order/v1/ext/realOrders")
    fun realOrders(@Body data: Map<String, String>): Single<InputStream>

    //资金费率
    @POST("tradebff/market/v1/fundingRate")
    fun fundingRate(@Body data: Map<String, String>): Single<InputStream>

    //止盈止损当前委托
    @POST("tradebff/stopOrder/v1/ext/stopOrdersByInstrument")
    fun stopOrdersByInstrument(@Body data: Map<String, String>): Single<InputStream>

    //止盈止损历史委托
    @POST("tradebff/stopOrder/v1/ext/stopOrdersByInstrument")
    fun stopOrdersByInstrumentQueryAll(@Body data: Map<String, Boolean>): Single<InputStream>

    @POST("tradebff/order/v1/ext/positionList")
    fun positionList(@Body data: Map<String, String>): Single<InputStream>

    @POST("tradebff/asset/v2/allAssetValue")
    fun getAssetData(): Single<InputStream>

}
