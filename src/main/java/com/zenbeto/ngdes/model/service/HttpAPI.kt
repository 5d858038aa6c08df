/*
 * Declares the HTTP endpoints the app uses to reach its backend. They cover payment-method setup,
 * OTC orders and their appeal tickets, sign-up, sign-in and security settings, identity checks,
 * perpetual and stop orders, wallet deposits, withdrawals and transfers, savings, and media
 * content. Every method is abstract: a Retrofit instance turns it into a request against its
 * relative path and wraps the parsed reply in an RxJava Single, so nothing is sent until that
 * Single is subscribed. Callers pass request fields as string maps, QueryParam wrappers, multipart
 * parts or a ready RequestBody, and add per-call headers through a header map where a method
 * declares one. The methods share no state, and the nested enum only supplies a fixed set of
 * business-type strings.
 */
package com.zenbeto.ngdes.model.service

import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.apis.network.DetailResult
import com.zenbeto.ngdes.apis.network.PageArray
import com.zenbeto.ngdes.apis.network.PageArray2
import com.zenbeto.ngdes.apis.network.PageInfoNew
import com.zenbeto.ngdes.apis.network.QueryData
import com.zenbeto.ngdes.apis.network.QueryParam
import com.zenbeto.ngdes.apis.network.Result
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.bean.AnnounceListBean
import com.zenbeto.ngdes.bean.AssetCoinAddressBean
import com.zenbeto.ngdes.bean.AssetCoinOpInBean
import com.zenbeto.ngdes.bean.AssetCoinOpOutBean
import com.zenbeto.ngdes.bean.AssetCoinTypeBean
import com.zenbeto.ngdes.bean.AssetFlowBean
import com.zenbeto.ngdes.bean.AssetFlowDetailBean
import com.zenbeto.ngdes.bean.AssetOutCoinAddressBean
import com.zenbeto.ngdes.bean.AssetPresentBean
import com.zenbeto.ngdes.bean.AssetResultOfWithdrawBean
import com.zenbeto.ngdes.bean.AssetTransferDetailBean
import com.zenbeto.ngdes.bean.AssetTransferRecordBean
import com.zenbeto.ngdes.bean.AuthLevelStatus
import com.zenbeto.ngdes.bean.BannerDataBean
import com.zenbeto.ngdes.bean.FiatOrderAppealTicket
import com.zenbeto.ngdes.bean.FiatOrderBean
import com.zenbeto.ngdes.bean.FiatOrderDetailBean
import com.zenbeto.ngdes.bean.GoogleQrCodeUrlBean
import com.zenbeto.ngdes.bean.HistoryOrderBean
import com.zenbeto.ngdes.bean.InformationBean
import com.zenbeto.ngdes.bean.InternalAccountBean
import com.zenbeto.ngdes.bean.LiveTokenCheckBean
import com.zenbeto.ngdes.bean.LoginBean
import com.zenbeto.ngdes.bean.MarketEntrustmentBean
import com.zenbeto.ngdes.bean.MarketResponse
import com.zenbeto.ngdes.bean.NetWorkAddressBean
import com.zenbeto.ngdes.bean.Payment
import com.zenbeto.ngdes.bean.PaymentBean
import com.zenbeto.ngdes.bean.RateStatementBean
import com.zenbeto.ngdes.bean.SavingAccountBean
import com.zenbeto.ngdes.bean.SavingAgreementBean
import com.zenbeto.ngdes.bean.SavingRecordBean
import com.zenbeto.ngdes.bean.SavingRecordDetailBean
import com.zenbeto.ngdes.bean.SelectCountryCodeBean
import com.zenbeto.ngdes.bean.SupportLanguageBean
import com.zenbeto.ngdes.bean.TradesOfOrderBean
import com.zenbeto.ngdes.bean.VersionInfo
import com.zenbeto.ngdes.bean.WithdrawCancelResultBean
import com.zenbeto.ngdes.model.NewPerpetualTradeViewModel

import io.reactivex.Single

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

interface HttpAPI {
    /**
     * 微信配置新增
     */
    @POST("tradebff/asset/safe/bindWechatPayment")
    fun addPaymentWechat(@Body data: Map<String, String>): Single<Result>

    /**
     * 微信配置修改
     */
    @POST("tradebff/asset/safe/modifyWechatPayment")
    fun modifyPaymentWechat(@Body data: Map<String, String?>): Single<Result>

    /**
     * 支付宝配置新增
     */
    @POST("tradebff/asset/safe/bindAlipayPayment")
    fun addPaymentAlipay(@Body data: Map<String, String>): Single<Result>

    /**
     * 支付宝配置修改
     */
    @POST("tradebff/asset/safe/modifyAlipayPayment")
    fun modifyPaymentAlipay(@Body data: Map<String, String?>): Single<Result>

    /**
     * 新增银行卡
     */
    @POST("tradebff/asset/safe/bindBankCardPayment")
    fun addBankCard(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<DetailDataResult<String>>

    /**
     * 修改银行卡
     */
    @POST("tradebff/asset/safe/updateBankPayment")
    fun modifyBankCard(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<DetailDataResult<String>>

    /**
     * 货币-法币-支付方式配置查询
     */
    @POST("tradebff/otc/payment/getPayments")
    fun getPayments(): Single<DetailDataResult<Payment>>

    /**
     * 广告支付方式配置查询
     */
    @POST("tradebff/otc/extend/getMarketEntrustment")
    fun getMarketEntrustment(
        @Body data: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Single<DetailDataResult<MarketEntrustmentBean>>

    /**
     * 支付方式开关
     */
    @POST("tradebff/otc/extend/handlePayment")
    fun paymentSwitch(@Body data: Map<String, String>): Single<Result>

    /**
     * 法币 -  下单
     */
    @POST("tradebff/otc/OTCOrder/createOrder")
    fun createOrder(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<DetailDataResult<FiatOrderBean>>

    /**
     * 法币订单详情查询
     */
    @POST("tradebff/otc/OTCOrder/getOTCOrderDetail")
    fun getFiatOrderDetail(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<DetailDataResult<FiatOrderDetailBean>>

    /**
     * 法币买入、卖出申请-> "确认已付款"
     */
    @POST("tradebff/otc/OTCOrder/payOrder")
    fun fiatOrderConfirmPay(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<DetailDataResult<FiatOrderBean>>

    /**
     * 法币取消
     */
    @POST("tradebff/otc/OTCOrder/cancelOrder")
    fun cancelFiatOrder(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<Result>

    /**
     * 确认已收款
     */
    @POST("tradebff/asset/safe/releaseOrder")
    fun releaseCoin(@Body data: Map<String, String>): Single<Result>

    /**
     * 法币申诉的回显信息
     */
    @POST("tradebff/otc/OTCOrder/getTicketOfOrder")
    fun getFiatOrderAppealTicketList(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<DetailDataResult<ArrayList<FiatOrderAppealTicket>>>

    /**
     * 法币买入、卖出申诉申请
     */
    @POST("tradebff/otc/OTCOrder/proposeOrderTicket")
    fun applyFiatOrderAppeal(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<Result>

    /**
     * 法币买入、卖出申请取消
     */
    @POST("tradebff/otc/OTCOrder/cancelOrderTicket")
    fun cancelFiatOrderAppeal(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<Result>

    /**
     * 订单状态检查接口
     */
    @POST("tradebff/otc/extend/detectedOrder")
    fun detectedOrder(@HeaderMap header: Map<String, String>): Single<DetailDataResult<String>>

    /**
     * 法币  - 支付收款 -支付方式列表
     */
    @POST("tradebff/otc/OTCOrder/getPaymentsOfOTCOrder")
    fun getFiatOrderPayments(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<DetailDataResult<ArrayList<PaymentBean>>>

    /**
     * 获取买卖成交记录
     */
    @POST("tradebff/otc/OTCOrder/getOTCOrder")
    fun getFiatOrderRecords(
        @Body data: Map<String, String>,
        @HeaderMap header: Map<String, String>
    ): Single<DetailDataResult<PageArray2<FiatOrderDetailBean>>>

    /**
     * 查询APP版本信息
     */
    @POST("tradebff/medium/lastAppVersion")
    fun getVersion(@Body mapOf: Map<String, String>): Single<DetailDataResult<VersionInfo>>

    /**
     * 注册账号
     */
    @POST("tradebff/user/register")
    fun register(@Body data: Map<String, String>): Single<DetailDataResult<Any>>
    /**
     * 系统公告
     */
    @POST("tradebff/medium/announceList")
    fun getAnnounceList(@Body data: Map<String, String>): Single<DetailDataResult<ArrayList<AnnounceListBean>>>

    /**
     * 资讯详情
     */
    @POST("tradebff/medium/mediumDetail")
    fun getMediumDetail(@Body mapOf: Map<String, String>): Single<DetailDataResult<InformationBean>>
    /**
     * 验证手机号
     */
    @POST("tradebff/safty/validateMobile")
    fun checkPhone(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * registerDetected
     */
    @POST("tradebff/user/registerDetected")
    fun registerDetected(@Body data: Map<String, String>): Single<DetailDataResult<LoginBean>>

    /**
     * 登录
     */
    @POST("tradebff/user/signin")
    fun sgnInNew(@Body data: Map<String, String>): Single<DetailDataResult<AccountInfoBean>>

    /**
     * 账户信息
     */
    @POST("tradebff/account/v1/getAccountInfo")
    fun getAccountInfoNew(@Body data: Map<String, String>): Single<DetailDataResult<AccountInfoBean>>

    /**
     * getCountryCode
     */
    @POST("tradebff/dict/v3/queryDictByType")
    fun getCountryCode(@Body data: Map<String, String>): Single<QueryData<SelectCountryCodeBean>>


    /**
     * checkEmail
     */
    @POST("tradebff/safty/v1/isExistEmail")
    fun checkEmail(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 获取登录盐
     */
    @POST("tradebff/user/getLoginSaltV1")
    fun getLoginSalt(@Body data: Map<String, String>): Single<DetailDataResult<LoginBean>>

    /**
     * 发送登陆邮箱验证码
     */
    @POST("tradebff/msg/sendEmailCode")
    fun sendLoginMail(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 发送登录短信验证码
     */
    @POST("tradebff/msg/sendValidationCode")
    fun sendLoginSms(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 登出
     */
    @POST("tradebff/login/v1/ext/logout")
    fun logout(@Body data: Map<String, String>): Single<DetailDataResult<LoginBean>>

    /**
     * 修改登录密码
     */
    @POST("tradebff/account/v1/updatePassWord")
    fun changeLoginPassword(@Body data: Map<String, String>): Single<DetailDataResult<DetailDataResult<Any>>>

    /**
     * 设置/修改资金密码
     */
    @POST("tradebff/safty/v3/updateTradePassword")
    fun settingCapitalPassword(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 安全设置-开启关闭
     */
    @POST("tradebff/safty/safetySwitch")
    fun resetSecurity(@Body data: Map<String, String>): Single<DetailDataResult<AccountInfoBean>>

    /**
     * 绑定邮箱
     */
    @POST("tradebff/safty/v1/updateAccountEmail")
    fun bindEmail(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 绑定谷歌验证码
     */
    @POST("tradebff/safty/v3/updateGoogleCode")
    fun bindGoogle(
        @Body data: Map<String, String>,
    ): Single<DetailDataResult<Any>>

    /**
     * 验证谷歌验证码
     */
    @POST("tradebff/safty/v3/validateGoogleCode")
    fun validateGoogleCode(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 接口重发刷新短信和邮件接口
     */
    @POST("tradebff/msg/sendValidationCode")
    fun sendVerificationSmsCode(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 修改手机号
     */
    @POST("tradebff/safty/v3/updateAccountMobile")
    fun updateAccountMobile(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 接口重发刷新短信和邮件接口
     */
    @POST("tradebff/msg/sendEmailCode")
    fun sendVerificationEmailCode(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 验证手机号验证码
     */
    @POST("tradebff/msg/validationSmsCodeByMobile")
    fun checkPhoneCode(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 验证邮箱验证码
     */
    @POST("tradebff/msg/validationEmailCodeByEmail")
    fun checkEmailCode(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 获取谷歌验证码信息
     */
    @POST("tradebff/safty/v3/getGoogleQrCodeUrl")
    fun getGoogleQrCodeUrl(@Body data: Map<String, String>): Single<DetailDataResult<GoogleQrCodeUrlBean>>

    /**
     * 转账至钱包核对接口
     */

    @POST("tradebff/asset/safe/transferToUserValidation")
    fun checkTargetAvail(@Body data: Map<String, String>): Single<Result>

    /**
     * 资产安全验证
     */
    @POST("tradebff/safty/assetSafeCheck")
    fun verifyTradePassword(
        @Body data: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Single<Result>

    /**
     *  活体检测 根据 token识别认证总步骤
     */

    @POST("tradebff/safty/reCheck")
    fun checkLiveToken(
        @Body data: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Single<DetailDataResult<LiveTokenCheckBean>>

    /**
     * 扣减活体检测次数
     */
    @POST("tradebff/safty/reduceFaceCount")
    fun reduceFaceCount(
        @HeaderMap headers: Map<String, String>
    ): Single<DetailDataResult<LiveTokenCheckBean>>

    /**
     * Takes the same body-plus-header-map pair as submitIdentifyAuth and likewise declares a
     * String payload inside DetailDataResult, so the caller reads the outcome from that string or
     * from the wrapper itself. The path is the detectedKyc one under tradebff/safty, separate from
     * the reCheck and reduceFaceCount paths that the live-token calls above use.
     */
    @POST("tradebff/safty/detectedKyc")
    fun detectIdentityNo(
        @Body data: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Single<DetailDataResult<String>>

    /**
     * 提交认证资料
     */
    @POST("tradebff/safty/v3/submitIdentityAuth")
    fun submitIdentifyAuth(
        @Body data: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Single<DetailDataResult<String>>

    /**
     * Sends a GET with no body, query or headers to the same relative path that submitIdentifyAuth
     * reaches by POST. Retrofit keeps them as separate methods because the HTTP verb is part of
     * each declaration. The reply is parsed as a list of SavingAccountBean, the payload type that
     * getAssetSavingData also declares.
     */
    @GET("tradebff/safty/v3/submitIdentityAuth")
    fun test(): Single<DetailDataResult<List<SavingAccountBean>>>

    /**
     * 获取某个用户是否认证
     */
    @POST("tradebff/safty/v3/getAuthLevelStatus")
    fun getAuthLevelStatus(
        @Body data: Map<String, String>,
        @HeaderMap headers: Map<String, String>
    ): Single<DetailDataResult<AuthLevelStatus>>

    /**
     * 上传文件
     */
    @Multipart
    @POST("tradebff/file/upload")
    fun uploadFileNew(@Part file: List<MultipartBody.Part>): Single<DetailDataResult<String>>

    /**
     * 重置密码
     */
    @POST("tradebff/user/resetPassWord")
    fun resetPassWord(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * Posts the body to the user reset-password code path and parses the payload as LoginBean, the
     * payload type that getLoginSalt, registerDetected and logout also declare. The other calls
     * under tradebff/user that deal with password reset are checkVerificationCode and
     * resetPassWord.
     */
    @POST("tradebff/user/sendResetPwdCode")
    fun checkAccount(@Body data: Map<String, String>): Single<DetailDataResult<LoginBean>>


    /**
     * 校验短信验证码
     */
    @POST("tradebff/msg/validationSmsCodeByMobile")
    fun checkVerificationSmsCode(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 校验邮箱验证码
     */
    @POST("tradebff/msg/validationEmailCodeByEmail")
    fun checkVerificationEmailCode(@Body data: Map<String, String>): Single<DetailDataResult<Any>>

    /**
     * 校验重置密码验证码
     */
    @POST("tradebff/user/resetValidateCode")
    fun checkVerificationCode(@Body data: Map<String, String>): Single<DetailDataResult<Any>>


    @POST("tradebff/market/v1/getPerpetualInstrumentList")
    @kotlin.Deprecated("此接口已经过时，网络状态码为500，没有新接口")
    fun getHomeList(): Single<DetailDataResult<List<MarketResponse>>>

    /**
     * 停止盈利计划委托订单
     */
    @POST("tradebff/stopOrder/v1/ext/applyStopOrder")
    fun applyStopOrder(
        @Body data: Map<String, String>
    ): Single<DetailResult<Any>>

    /**
     * 撤销全部止盈止损委托
     */
    @POST("tradebff/stopOrder/v1/ext/cancelAllStopOrder")
    fun cancelAllStopOrder(
        @Body data: Map<String, String>
    ): Single<DetailDataResult<ArrayList<NewPerpetualTradeViewModel.QueryStopOrdersByStatusData>>>

    /**
     * 撤销全部计划委托
     */
    @POST("tradebff/stopOrder/v1/ext/cancelAllStopOrder")
    fun cancelAllPlanOrder(
        @Body data: Map<String, String>
    ): Single<DetailDataResult<Any>>

    /**
     * 一键全平
     */
    @POST("tradebff/order/v1/ext/closeAllPositions")
    fun closeAllPositions(): Single<DetailResult<AssetCoinAddressBean>>

    /**
     * 设置全仓杠杆倍率
     */
    @POST("tradebff/order/v1/ext/setPositionLevel")
    fun setPositionLevel(
        @Body data: Map<String, String>
    ): Single<DetailResult<String>>

    /**
     * 发起委托订单
     */
    @POST("tradebff/order/v1/ext/sendPerpetualOrder")
    fun sendPerpetualOrder(
        @Body data: Map<String, String>
    ): Single<DetailResult<String>>

    /**
     * 提交止盈止损委托
     */
    @POST("tradebff/stopOrder/v1/ext/applyStopOrder")
    fun stopProfitOrloss(
        @Body data: Map<String, String>
    ): Single<DetailResult<AssetCoinAddressBean>>

    /**
     * 用户取消订单
     */
    @POST("tradebff/order/v1/ext/cancelPerpetualOrder")
    fun cancelPerpetualOrder(
        @Body data: Map<String, String>
    ): Single<DetailDataResult<String>>

    /**
     * 用户取消所有订单
     */
    @POST("tradebff/order/v1/ext/cancelAllPerpetualOrder")
    fun cancelAllPerpetualOrder(): Single<DetailDataResult<String>>

    /**
     * 取消用户体止盈止损委托
     */
    @POST("tradebff/stopOrder/v1/ext/cancelStopOrder")
    fun stopProfitAndStopLossRevokeOrder(
        @Body data: Map<String, String>
    ): Single<DetailDataResult<Any>>

    /**
     * 轮播图
     */
    @POST("tradebff/medium/activitys")
    fun getBanner(
        @Body data: Map<String, String>
    ): Single<DetailDataResult<BannerDataBean>>

    /**
     * 历史订单
     */
    @POST("tradebff/order/v1/ext/historyOrderPage")
    fun historyOrderPage(@Body data: Map<String, String>
    ): Single<PageInfoNew<HistoryOrderBean>>
    /**
     * 成交明细
     */
    @POST("tradebff/order/v1/ext/tradesOfOrder")
    fun tradesOfOrder(@Body data: Map<String, String>
    ): Single<PageInfoNew<TradesOfOrderBean>>

    /**
     *网络状态上送
     */
    @POST("tradebff/ops/saveNetworkRecord")
    fun NetWorkStateSubmit(@Body data: Map<String, String>,
                           @HeaderMap headers: Map<String, String>
    ): Single<Result>

    /**
     * 网络域名0线路
     */
    @POST("tradebff/ops/networkDomainList")
    fun getNetWorkAddress(@Body data: Map<String, String>): Single<DetailDataResult<NetWorkAddressBean>>

    /**
     * 资产提现地址删除
     */
    @POST("tradebff/wallet/withdraw/delAddress")
    fun delWithdrawAddress(
            @Body data: Map<String, String>,
            @HeaderMap headers: Map<String, String>
    ): Single<Result>

    /**
     * 资产提现地址修改
     */
    @POST("tradebff/wallet/withdraw/updateAddress")
    fun updateOutCoinsAddr(
            @Body data: Map<String, String>,
            @HeaderMap token: Map<String, String>
    ): Single<Result>

    /**
     * 资产提现地址新增
     */
    @POST("tradebff/wallet/withdraw/addAddress")
    fun addWithdrawAddress(
            @Body data: Map<String, String>,
            @HeaderMap token: Map<String, String>
    ): Single<Result>


    /**
     * 获取用户全网适配币种列表
     */
    @POST("tradebff/wallet/getCoinsList")
    fun getCoinsList(
            @Body data: QueryParam<Map<String, String>>,
            @HeaderMap token: Map<String, String>
    ):
            Single<QueryData<AssetCoinTypeBean>>

    /**
     * 资产提现地址列表查询
     */
    @POST("tradebff/wallet/withdraw/getAddressList")
    fun getOutCoinsAddr(
            @Body queryParams: QueryParam<Map<String, String>>,
            @HeaderMap headers: Map<String, String>
    )
            : Single<QueryData<AssetOutCoinAddressBean>>

    /**
     * 资产提现地址-查询
     */
    @POST("tradebff/wallet/withdraw/getAddressDetail")
    fun getOutCoinsAddrDetail(
            @Body data: Map<String, String>,
            @HeaderMap token: Map<String, String>
    )
            : Single<DetailResult<AssetOutCoinAddressBean>>


    /**
     * 资产提现地址-校验
     */
    @POST("tradebff/wallet/withdraw/checkAddress")
    fun checkOutCoinsAddr(
            @Body map: Map<String, String>,
            @HeaderMap headers: Map<String, String>
    )
            :
            Single<DetailDataResult<AssetResultOfWithdrawBean>>

    /**
     * 提币
     */
    @POST("tradebff/wallet/withdraw/addRecord")
    fun addOutCoinsRecord(
            @Body map: Map<String, String>,
            @HeaderMap headers: Map<String, String>
    )
            : Single<DetailDataResult<AssetResultOfWithdrawBean>>
    /**
     * 提币前检测
     */
    @POST("/tradebff/wallet/withdraw/checkAddRecord")
    fun detectedOutCoinAction(
            @Body data: Map<String, String>,
            @HeaderMap token: Map<String, String>
    )
            : Single<DetailResult<String>>

    /**
     * 取消提币
     */

    @POST("tradebff/wallet/withdraw/cancelRecord")
    fun cancelOutCoins(
            @Body data: Map<String, String>,
            @HeaderMap token: Map<String, String>
    )
            : Single<DetailDataResult<WithdrawCancelResultBean>>

    /**
     * 提币详情
     */
    @POST("tradebff/wallet/outCoin/detail")
    fun getOutCoinRecordsDetail(
            @Body data: Map<String, String>
    )
            : Single<DetailDataResult<AssetCoinOpOutBean>>

    /**
     * 充币记录查询接口
     */

    @POST("tradebff/wallet/deposit/recordList")
    fun getInCoinsRecords(
            @Body data: RequestBody,
            @HeaderMap token: Map<String, String>
    )
            : Single<DetailDataResult<PageArray<AssetCoinOpInBean>>>

    /**
     * 提币记录查询接口
     */
    @POST("tradebff/wallet/withdraw/getRecordList")
    fun getOutCoinsRecords(
            @Body data: RequestBody,
            @HeaderMap token: Map<String, String>
    )
            : Single<DetailDataResult<PageArray<AssetCoinOpOutBean>>>


    /**
     *获取充币地址
     */
    @POST("tradebff/wallet/getCoinAddr")
    fun getCoinAddr(@Body data: Map<String,String>):Single<DetailDataResult<AssetCoinAddressBean>>

    /**
     * 资产流水记录
     */
    @POST("tradebff/wallet/flow/queryWalletAssertsFlow")
    fun getFlowRecords(@Body data: Map<String,String>) : Single<DetailDataResult<PageArray2<AssetFlowBean>>>

    /**
     * 获取资产账户中的币种的详情
     */
    @GET("tradebff/wallet/flow/queryFlowDetail")
    fun getAssetPresentFlowDetail(@HeaderMap header: Map<String, String>
    ) : Single<DetailDataResult<AssetPresentBean>>

    /**
     * 获取资产账户中的币种
     */
    @GET("tradebff/wallet/flow/perpetual/type")
    fun getAssetPresentFlow(@HeaderMap header: Map<String, String>) : Single<DetailDataResult<AssetPresentBean>>


    /**
     * 新增内部转账账户
     */
    @POST("tradebff/asset/safe/transfer/account/add")
    fun addTransferInternalAccountNew(@Body data: Map<String,String>) :Single<DetailDataResult<String>>


    /**
     * 新增内部转账账户
     */
    @POST("tradebff/wallet/transfer/account/add")
    fun addTransferInternalAccount(@Body data: Map<String,String>) :Single<DetailDataResult<String>>

    /**
     * 查询内部转账账户列表
     */
    @POST("tradebff/wallet/transfer/account/list")
    fun getTransferInternalAccountList() : Single<DetailDataResult<ArrayList<InternalAccountBean>>>
    /**
     * 删除内部转账账户
     */
    @POST("tradebff/asset/safe/transfer/account/delete")
    fun delTransferInternalAccount(@Body data: Map<String,String>) :Single<DetailDataResult<String>>

    /**
     * 查询当前资产账户支持的币种
     */
    @GET("tradebff/present/account")
    fun getAssetPresent(@HeaderMap header: Map<String, String>
    ) : Single<DetailDataResult<ArrayList<AssetPresentBean>>>

    /**
     * 内部转账
     */
    @POST("tradebff/asset/safe/innerTransfer")
    fun transferInternalConfirmNew(@Body data: Map<String,String>) :Single<DetailDataResult<String>>

    /**
     * 流水详情
     */
    @POST("tradebff/wallet/flow/queryFlowDetail")
    fun getFlowRecordDetailt(@Body data: Map<String,String>) : Single<DetailDataResult<AssetFlowDetailBean>>


    /**
     * 内部转账
     */
    @POST("tradebff/wallet/flow/InnerTransferWalletAsset")
    fun transferInternalConfirm(@Body data: Map<String,String>) :Single<DetailDataResult<String>>

    /**
     * 转账至另一个钱包
     */
    @POST("tradebff/wallet/flow/transferAsset")
    fun transferWalletConfirm(@Body data: Map<String,String>) :Single<DetailDataResult<String>>

    /**
     * 获取用户内部或钱包地址记录
     */
    @POST("tradebff/wallet/flow/queryTransferRecord")
    fun getTransferWalletAndInternalRecords(@Body data: Map<String,String>) :Single<DetailDataResult<PageArray2<AssetTransferRecordBean>>>

    /**
     *  查看转账详情
     */
    @POST("tradebff/wallet/flow/queryTransferRecordDetail")
    fun getTransferRecordsDetail(@Body data: Map<String,String>) :Single<DetailDataResult<AssetTransferDetailBean>>
    /**
     *  取消转账
     */
    @POST("tradebff/wallet/flow/cancelTransfer")
    fun cancelTransferWallet(@Body data: Map<String,String>) :Single<DetailDataResult<PageArray2<AssetTransferRecordBean>>>

    /**
     *  取消内部转账
     */
    @POST("tradebff/wallet/flow/cancelWalletAsset")
    fun cancelTransferInternal(@Body data: Map<String,String>) :Single<DetailDataResult<PageArray2<AssetTransferRecordBean>>>

    /**
     * 储蓄协议
     */
    @GET("tradebff/savings/getSavingsAgreement")
    fun getAssetSavingAgreement(@HeaderMap header: Map<String,String>) :
            Single<DetailDataResult<SavingAgreementBean>>


    /**
     *  储蓄账户
     */
    @GET("tradebff/savings/account")
    fun getAssetSavingData() : Single<DetailDataResult<List<SavingAccountBean>>>

    /**
     *  申购
     */
    @POST("tradebff/savings/subscription")
    fun applySaving(@Body parameter: Map<String,String>,
                    @HeaderMap headers: Map<String,String>) : Single<DetailDataResult<String>>
    /**
     *  赎回
     */
    @POST("tradebff/savings/redemption")
    fun applyRedemption(@Body parameter: Map<String,String>,
                    @HeaderMap headers: Map<String,String>) : Single<DetailDataResult<String>>

    /**
     *  开启活期储蓄
     */
    @POST("tradebff/savings/confirm/open")
    fun openSavingAccount(@HeaderMap header: Map<String,String>) : Single<DetailDataResult<String>>

    /**
     *  获取活期储蓄记录
     */
    @GET("tradebff/savings/savingsStatement")
    fun getSavingRecords(@QueryMap parameter: Map<String,String>,
                           @HeaderMap headers: Map<String,String>):Single<DetailDataResult<PageArray2<SavingRecordBean>>>

    /**
     *  活期储蓄记录详情
     */
    @GET("tradebff/savings/savingsStatementInfo")
    fun getSavingRecordDetail(@QueryMap parameter: Map<String,String>,
                         @HeaderMap headers: Map<String,String>):Single<DetailDataResult<SavingRecordDetailBean>>

    /**
     *  收益率记录
     */
    @GET("tradebff/savings/savingsRateStatement")
    fun getRateStatementData(@QueryMap parameter: Map<String,String>,
                              @HeaderMap headers: Map<String,String>):Single<DetailDataResult<PageArray2<RateStatementBean>>>
    /**
     * Declares no body, query or header parameter, unlike getAnnounceList and getBanner, which
     * post a body. Its reply is parsed as an ArrayList of SupportLanguageBean inside the
     * DetailDataResult wrapper that most endpoints here use.
     */
    @GET("tradebff/medium/supportLanguage")
    fun getSupportLanguage(
    ): Single<DetailDataResult<ArrayList<SupportLanguageBean>>>

    /**业务类型
     *
     * */
    enum class BusinessTypeEnum(val flag: String) {
        // Each constant carries a flag string that differs from its Kotlin name in case, so code
        // that needs the camel-case string must read flag, not name or toString. For example,
        // FINDLOGINPASS.name is FINDLOGINPASS while its flag is findLoginPass, and LOGIN.name is
        // LOGIN while its flag is login. The ordinal follows declaration order, so inserting a
        // constant shifts the ordinals of those after it. Being nested, the enum is reached as
        // HttpAPI.BusinessTypeEnum and adds no endpoint, since Retrofit builds calls only from the
        // interface's methods.
        LOGIN("login"),
        REGISTER("register"),
        FINDLOGINPASS("findLoginPass"),

        /**
         * 绑定邮箱
         */
        BINDEMAIL("bindEmail"),

        /**
         * 重置绑定谷歌
         */
        RESETGOOGLE("resetGoogle"),

        /**
         * 关闭谷歌认证
         */

        CLOSEGOOGLE("closeGoogle"),

        BINDGOOGLE("bindGoogle"),

        /**
         * 开启邮箱认证
         */
        OPENEMAIL("openEmail"),

        /**
         * 关闭邮箱认证
         */
        CLOSEEMAIL("closeEmail"),

        /**
         * 开启安全设置
         */
        OPENSAFESETTING("openSafeSetting"),

        /**
         * 关闭安全设置
         */
        CLOSESAFESETTING("closeSafeSetting"),

        /**
         * 替换绑定手机
         */
        REPLACEBINDPHONE("replaceBindPhone"),

        /**
         * 重置绑定手机
         */
        RESETPHONE("resetPhone"),

        /**
         * 绑定手机
         */
        BINDPHONE("bindPhone"),

        /**
         * 设置资产密码
         */
        SETASSETPASS("setAssetPass"),

        /**
         * 修改登录密码
         */
        UPDATEPASS("updatePass"),

        /**
         * 转账前验证
         */
        PRETRANSFER("preTransfer"),

        /**
         * 提币验证
         */
        OUTCOIN("outCoin")
    }

}
