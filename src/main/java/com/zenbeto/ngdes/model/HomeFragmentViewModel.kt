/*
 * Holds the home screen's state and fetches it from four endpoints, publishing results through
 * LiveData that the fragment observes. The market list is parsed from a protobuf body. Banners and
 * the popup activity come from a typed result. Announcements pass through NetUtil.checkSuccess,
 * and asset data takes the first list entry. Several results live in plain fields while a Boolean
 * LiveData only signals a change, so observers must read the field after the flag fires.
 */
package com.zenbeto.ngdes.model

import androidx.lifecycle.MutableLiveData
import com.zenbeto.ngdes.NetUtil
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.network.DetailDataResult
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.bean.AnnounceListBean
import com.zenbeto.ngdes.bean.Banner
import com.zenbeto.ngdes.bean.BannerActivityBean
import com.zenbeto.ngdes.bean.BannerDataBean
import com.zenbeto.ngdes.bean.SavingAccountBean
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.model.service.HttpServiceNew
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto

class HomeFragmentViewModel : BaseViewModel() {
    var otc: MarketProto.Otc? = null
    var perpetual: MarketProto.Perpetual? = null
    var wallet: MarketProto.Wallet? = null

    //公告通知数据及数据获取状态
    val noticeDataUpdata = MutableLiveData<Boolean>(false)

    //首页单个banner数据
    var bannerActivityBean: BannerActivityBean? = null

    //公告数据列表
    val noticeData: ArrayList<AnnounceListBean> = ArrayList()

    //刷新页面状态
    val loadingUpdate = MutableLiveData<Boolean>(false)

    //banner数据刷新
    val bannerList = MutableLiveData<ArrayList<Banner>>()

    //广告框状态实时数据
    val advertisement = MutableLiveData(false)

    //首页列表数据
    val rransformMarkets: MutableLiveData<List<MarketProto.Market>> by lazy {
        MutableLiveData<List<MarketProto.Market>>()
    }


    // 资产数据加载状态
    val progressUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    // 资产分布数据，
    var savingAccountBean: SavingAccountBean? = null

    // 资产分布资产数据更新
    val savingAccountBeanUpdate: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(false)
    }

    // 刷新页面
    fun getHomeList(isInit: Boolean) {
        // On first load the loading flag is not raised. Later refreshes raise it, and both the
        // error path and the finally block post false.
        if (!isInit) {
            loadingUpdate.postValue(true)
        }
        dispatchHttpResponse(HttpServiceNew.mHttpApi.getHomeList(
            emptyMap()
        ), { error ->
            loadingUpdate.postValue(false)
            ToastUtil.showMessage(error)
        }, { body ->
            try {
                // parseFrom throws on a malformed body, which lands in the catch and shows the
                // generic network error instead of the server message.
                MarketProto.MarketResp.parseFrom(body).let {
                    rransformMarkets.postValue(it?.marketsList)
                }
            } catch (e: Exception) {
                ToastUtil.showMessage(R.string.errorNetwork)
            } finally {
                loadingUpdate.postValue(false)
                // Closed in finally so the response body is released even when parsing throws; a
                // parse failure shows the network error and clears the loading flag.
                body?.close()
            }
        });
    }


    fun getBanners() {
        dispatchHttpResponseNew(
            HttpService.mHttpApi.getBanner(mapOf<String, String>()),
            { msg -> showToast(msg) },
            { body ->
                    val data = (body as DetailDataResult<*>).data as BannerDataBean
                    val banner = data.banner
                    // A null banner list leaves the previous value in bannerList untouched.
                    if (null != banner) {
                        this.bannerList.postValue(banner as ArrayList<Banner>) // banner图的数据
                    }
                    data.activity?.let {
                        // Each activity overwrites bannerActivityBean. With three activities only
                        // the last is kept, and true is posted three times; an empty list posts
                        // nothing.
                        for (item in it) {
                            bannerActivityBean = item// 广告弹窗数据
                            this.advertisement.postValue(true) // 广告弹窗开关打开
                        }
                    }
            }
        )
    }

    fun getInformationListByCategory() {
        // Asks for the first page with three items per page.
        dispatchHttpResponse(
            HttpService.mHttpApi.getAnnounceList(mapOf("page" to "1", "size" to "3")),
            { error ->
                ToastUtil.showMessage(error)
            },
            { body ->
                NetUtil.checkSuccess(body, { body, msg ->
                    body?.let {
                        if (null != it.data) {
                            // The list is refilled in place, so readers holding this ArrayList see
                            // the change. An empty result clears it without posting the flag, and
                            // null data keeps the old items.
                            this.noticeData.clear()
                            this.noticeData.addAll(it.data!!)
                            if(this.noticeData.size > 0) {
                                this.noticeDataUpdata.postValue(true)
                            }
                        }
                    }
                }, { body, msg ->
                    ToastUtil.showMessage(msg)
                })
            }
        )
    }


    // 更新首页资产数据
    fun getBalanceProfitAccountData(isClick: Boolean = false) {
        // isClick marks a user-triggered load. Only then are the progress flag, toasts and
        // savingAccountBeanUpdate posted; otherwise savingAccountBean changes silently.
        if (isClick) progressUpdate.postValue(true)
        dispatchHttpResponse(HttpService.mHttpApi.getAssetSavingData(), { error ->
            if (isClick) {
                progressUpdate.postValue(false)
                ToastUtil.showMessage(error)
            }
        }, { body ->
            if (isClick) {
                progressUpdate.postValue(false)
            }

            body?.let {
                // Only the first element is used; an empty or null list keeps the previous bean.
                it.data?.let { it1 ->
                    it1.getOrNull(0)?.let { bean ->
                        this.savingAccountBean = bean
                        if (isClick)
                            this.savingAccountBeanUpdate.postValue(true)
                    }
                }

                // On a clicked refresh, any server message is shown even when the call succeeded.
                if (isClick) {
                    it.message?.let {
                        ToastUtil.showMessage(it)
                    }
                }
            }
        })
    }
}
