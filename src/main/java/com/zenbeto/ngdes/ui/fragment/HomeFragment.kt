/*
 * Runs the home screen: a market list fed by socket pushes and REST loads, three headline market
 * tiles, a banner carousel, a scaled advertisement image, a rotating notice switcher and shortcut
 * buttons that open other screens. HomeFragmentViewModel makes the requests and exposes LiveData
 * that viewModelListener observes. Market results are pushed into SocketUtil.marketsInfo, whose
 * observer (set in setSocketListener) fills futureMarketAdapter and the header tiles.
 * onActivityCreated wires views and observers once, onResume subscribes to market pushes and
 * reloads data, and onPause unsubscribes and stops the timers. listState switches the list area
 * among loading, no-data, no-network and content overlays.
 */
package com.zenbeto.ngdes.ui.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.FutureMarketAdapter
import com.zenbeto.ngdes.apis.network.netState.NetChangeObserver
import com.zenbeto.ngdes.apis.network.netState.NetStateReceiver
import com.zenbeto.ngdes.bean.AnnounceListBean
import com.zenbeto.ngdes.bean.Banner
import com.zenbeto.ngdes.bean.BannerActivityBean
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.HomeFragmentViewModel
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.ui.activity.AdvertisementActivity
import com.zenbeto.ngdes.ui.activity.AssetBalanceProfitAgreementActivity
import com.zenbeto.ngdes.ui.activity.AssetBalanceProfitHomeActivity
import com.zenbeto.ngdes.ui.activity.BannersDetailsActivity
import com.zenbeto.ngdes.ui.activity.CommissionsActivityNew
import com.zenbeto.ngdes.ui.activity.ExportCoinActivity
import com.zenbeto.ngdes.ui.activity.InformationDetailActivity
import com.zenbeto.ngdes.ui.activity.InformationListActivity
import com.zenbeto.ngdes.ui.activity.MarketDetailActivity
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import com.zenbeto.ngdes.ui.activity.PersonalActivity
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.checkAssetPassword
import com.zenbeto.ngdes.utils.checkLoginState
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.openAccountDialog
import com.zenbeto.ngdes.utils.bindSecurityAuthentic
import com.zenbeto.ngdes.utils.signin
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.views.banner.BannerViewPager
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_home.*

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Vector

/**
 * 首页
 */

class HomeFragment : Fragment() {
    /**
     * State code 0 is the loading overlay for listState. Because listState starts at -1, the first
     * call with this code still changes the overlays.
     */
    private var PROGRESS_SHOW: Int = 0
    companion object {
        const val DURATION_INFORMATION_SWITCHER: Long = 5
        fun instance(): HomeFragment {
            return HomeFragment()
        }
    }
    private var disposable: Disposable? = null
    /**
     * Height forced onto the list container. 0 means it has not been set yet; setAdapterData sets
     * it at most once.
     */
    private var recyclerViewHeight = 0
    /**
     * Created and registered in netListener() and unregistered in onDestroy.
     */
    private var netListener: NetChangeObserver?=null
    /**
     * Scoped to this fragment and created on first access, so every observer and request below
     * shares one view model.
     */
    private val homeFragmentViewModel: HomeFragmentViewModel by lazy {
        ViewModelProviders.of(this).get(HomeFragmentViewModel::class.java)
    }
    /**
     * State codes for listState, alongside PROGRESS_SHOW (0).
     */
    private val HAVE_DATA = 1
    private val NOT_DATA = 2
    private val NO_NET = 3
    private val PAGER_BANNER_INTERVAL_TIME = 4 //轮播图循环时间
    /**
     * True until the first loading-finished event. See the loadingUpdate observer, where it keeps
     * the loading overlay up after the first load.
     */
    private  var isInit = true

    /**
     * Tapping a row opens its market detail. Rows whose marketId is null are ignored, while an
     * empty id reaches toMarketDetailActivity(String) and shows an error toast.
     */
    private val futureMarketAdapter: FutureMarketAdapter by lazy {
        FutureMarketAdapter(Vector<TransformMarketBean>()) {
            it.marketId?.let { it1 ->
                toMarketDetailActivity(it1)
            }
        }
    }

    /**
     * Last state applied by listState. -1 matches no code, so the first call always takes effect.
     */
    var listState = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        View.inflate(context, R.layout.fragment_home, null)!!

    /**
     * Order matters. Observers are registered in viewModelListener before initBanner issues the
     * first banner request, and the adapter is attached before any market data can arrive.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
        viewModelListener()
        home_recyclerView.adapter = futureMarketAdapter
        initBanner()
        widgetListener()
        netListener()
        initAdvertisement()
    }

    /**
     * Pairs with onPause. It re-subscribes to market pushes, reloads the list, notices and
     * balance, and restarts the notice switcher and the banner timer.
     */
    override fun onResume() {
        super.onResume()
        setSocketListener(true)
        initDatas()
        home_view_switcher?.onResume()
        viewPagerBanner.addStartTimer(PAGER_BANNER_INTERVAL_TIME)
    }

    /**
     * Undoes what onResume started, so no market subscription or carousel timer runs while the
     * screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        setSocketListener(false)
        dispose()
        home_view_switcher?.onPause()
        viewPagerBanner?.stopTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The network observer survives pause and resume and is only dropped here.
        removeNetListener()
    }
    /**
     * Snapshot of the markets already cached in SocketUtil, rebuilt on each resume.
     */
    private var marketInfo = ArrayList<TransformMarketBean>()

    private fun init() {
        home_title_name.paint?.isFakeBoldText = true
        home_loadingView?.let {
            Glide.with(it).load(R.drawable.loading_blue_light).into(it)
        }
    }

    /**
     * 首頁廣告位圖片設置
     */
    private fun setAdvertisement(isInit:Boolean,banner:BannerActivityBean){
        // Shows the ad only when the view exists. Nothing becomes visible unless the checks below
        // pass.
        home_advertisement?.let {
            val url = banner.imageUrl?:""
            val deep = banner.url
            // Unless there is both a non-empty image URL and a non-empty link, the layout stays
            // hidden and no tap handler is set.
            if (deep == null || url.isEmpty()||deep.isEmpty()) return
            val options = getOptions()
            if (options==null){
                Glide.with(it).load(url).into(it)
            }else{
                Glide.with(it).load(url).apply(options).into(it)
            }
            // Width scale against the 750-wide design. A 1080 px screen gives 1080/750 = 1.44, so
            // the image height is 1.44 × 150 = 216 px.
            val scale = BigDecimal(GlobalValue.point.x.toString()).divide(BigDecimal("750"),10, RoundingMode.DOWN).toPlainString()
            val imgHeight = BigDecimal(scale).multiply(BigDecimal("150")).toInt()
            //外部布局参数设置
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,imgHeight)
            // The same scale sets the margins, each truncated by toInt. At 1.44 the left and right
            // margins are 57 (from 57.6), the top 43 (from 43.2) and the bottom 14 (from 14.4).
            params.setMargins(BigDecimal(scale).multiply(BigDecimal("40")).toInt(),BigDecimal(scale).multiply(BigDecimal("30")).toInt(), BigDecimal(scale).multiply(BigDecimal("40")).toInt(), BigDecimal(scale).multiply(BigDecimal("10")).toInt())
            home_advertisement_layout.layoutParams = params
            home_advertisement_layout.visibility = View.VISIBLE
            // The tap passes banner.url as the address, banner.deep as the flag and banner.name as
            // the title. Without a deep value the image shows but does nothing on tap.
            if(banner.deep!=null){
                it.onTap {
                    toAdvertisement(deep, banner.deep!!,banner.name)
                }
            }
        }
    }

    /**
     * Reuses an ad already cached on the host activity, so a recreated fragment shows it without
     * waiting for the ad request.
     */
    private fun initAdvertisement(){
        try {
            activity?.let {
                // The cast fails for any host other than NewMainActivity. The surrounding catch
                // swallows that, and the ad stays hidden.
                val act = it as NewMainActivity
                val advertisement = act.advertisement
                if (advertisement!=null){
                    val imgView = act.findViewById<ImageView>(R.id.home_advertisement)
                    if (imgView != null) {
                        val options = getOptions()
                        if (options==null){
                            // Shows the bundled default image first. setAdvertisement then
                            // replaces it with the remote image.
                            Glide.with(imgView).load(R.mipmap.advertisement_default_imge).into(imgView)
                        }else{
                            Glide.with(imgView).load(R.mipmap.advertisement_default_imge).apply(options).into(imgView)
                        }
                        setAdvertisement(true,advertisement)
                    }
                }
            }
        }catch (e:Exception){}
    }

    /**
     * Runs on every resume. The balance request needs a login, so guests skip it.
     */
    private fun initDatas() {
        getHomeList(true)
        homeFragmentViewModel.getInformationListByCategory()
        if (GlobalValue.isLogin()) {
            homeFragmentViewModel.getBalanceProfitAccountData()
        }
    }

    private fun getOptions():RequestOptions?{
        // 圆角按屏幕宽度缩放(设计稿宽750,圆角14)
        var myOptions:RequestOptions? = null
        try {
            // Corner radius scales with screen width. At 1080 px it is 1080/750 × 14 = 20.16,
            // truncated to 20 px.
            myOptions = RequestOptions.bitmapTransform(RoundedCorners((GlobalValue.point.x/ 750.0f * 14).toInt()))
            myOptions .placeholder(R.mipmap.advertisement_default_imge)
        }catch (e:Exception){}
        // Null only if building the options threw. Callers then load the image without rounding or
        // a placeholder.
        return myOptions
    }

    private fun initBanner() {
        // Kept as a BigDecimal rounded down at 10 places. At 1080 px the scale is 1.44, so the
        // carousel height is 1.44 × 250 = 360 px.
        val scale = BigDecimal(GlobalValue.point.x.toString()).divide(BigDecimal("750"),10, RoundingMode.DOWN)
        val imgHeight = scale.multiply(BigDecimal("250")).toInt()
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,imgHeight)
        viewPagerBanner.layoutParams = params
        val list = ArrayList<String>()
        // One empty URL and no Banner list make the carousel show the default image. Taps do
        // nothing until remoteBanners replaces this with real data.
        list.add("")
        setBannersViewPagerNewAdapter(list,null)
        homeFragmentViewModel.getBanners()
    }

    /**
     * Online, it shows the loading overlay and passes isInit to the view model. Offline, it shows
     * the no-network overlay and makes no request.
     */
    private fun getHomeList(isInit: Boolean) {
        if (GlobalValue.isNetAvailable()) {
            listState(PROGRESS_SHOW)
            homeFragmentViewModel.getHomeList(isInit)
        } else {
            listState(NO_NET)
        }
    }

    /**
     * Returns early when the state is unchanged, so repeated pushes do not toggle views. An
     * unknown code changes no view but is still stored.
     */
    fun listState(state: Int) {
        if (listState == state) {
            return
        }
        when (state) {
            HAVE_DATA -> {
                home_no_net_layout.visibility = View.GONE
                home_no_data_layout.visibility = View.GONE
                home_progress_layout.visibility = View.GONE
            }
            NOT_DATA -> {
                home_no_net_layout.visibility = View.GONE
                home_no_data_layout.visibility = View.VISIBLE
                home_progress_layout.visibility = View.GONE
            }
            NO_NET -> {
                home_no_net_layout.visibility = View.VISIBLE
                home_no_data_layout.visibility = View.GONE
                home_progress_layout.visibility = View.GONE
            }
            PROGRESS_SHOW -> {
                home_no_net_layout.visibility = View.GONE
                home_no_data_layout.visibility = View.GONE
                home_progress_layout.visibility = View.VISIBLE
            }
            else -> {
            }
        }
        listState = state
    }

    private fun widgetListener() {
        // These overlays get handlers that do nothing. The no-data overlay is also given a reload
        // tap further down.
        home_no_net_layout.onClick {}
        home_no_data_layout.onClick {}
        home_progress_layout.onClick {}
        showAccountListener.onTap {
            toShowAccount()
        }
        icon1.onTap {
            toInformationListActivity()
        }
        home_quick_buy_money_layout?.let{
            it.onTap {
                (activity as NewMainActivity).checkFiatFragment()
            }
        }

        home_add_money_layout?.let{
            it.onTap {
                toAddCoin()
            }
        }

        home_remaining_money_layout?.let{
            it.onTap {
                toRemainingMoney()
            }
        }

        home_invite_friends_layout?.let {
            it.onTap {
                toInvitation()
            }
        }

        // The three header tiles map to the first three adapter entries by position, matching
        // setAssetsInfo.
        layout_btc_usdt.onTap {
            toMarketDetailActivity(0)
        }

        layout_eth_usdt.onTap {
            toMarketDetailActivity(1)
        }

        layout_ont_usdt.onTap {
            toMarketDetailActivity(2)
        }

        home_reload_btn.onTap {
            reloadListData()
        }

        home_no_data_layout.onTap {
            reloadListData()
        }

        searchListener.onTap {
            search()
        }

        home_view_switcher.setOnItemClickListener {
            // The notice id is converted to text before being passed as the information id.
            toInformationDetailActivity(it.id.toString())
        }

        // Online, the spinner keeps running until the loadingUpdate observer turns it off.
        // Offline, it stops at once with a toast.
        swipeRefreshLayout.setOnRefreshListener {
            if (GlobalValue.isNetAvailable()) {
                swipeRefreshLayout.isRefreshing = true
                getHomeList(false)
            } else {
                swipeRefreshLayout.isRefreshing = false
                ToastUtil.showMessage(R.string.tips_not_net)
            }
        }
    }

    private fun toInvitation() {
        // GlobalValue.checkLogin is given a sign-in action and an action that opens the
        // commissions screen.
        GlobalValue.checkLogin({
            signin()
        }, {
            val intent = Intent(context, CommissionsActivityNew::class.java)
            startActivity(intent)
        })
    }
    /**
     * Both methods delegate to the host's dialog and assume the host is NewMainActivity.
     */
    fun progressShow(){
        activity?.let {
            (it as NewMainActivity).progressShow()
        }
    }
    fun progressDismis(){
        activity?.let {
            (it as NewMainActivity).progressDismis()
        }
    }
    private fun toRemainingMoney() {
        // If the savings account has not been fetched yet, a request is made with progress shown.
        // The savingAccountBeanUpdate observer then calls toAsset when it arrives. Otherwise the
        // cached open flag is used at once.
        checkLoginState(
            { signin() },
            {
                if (homeFragmentViewModel.savingAccountBean==null){
                    progressShow()
                    homeFragmentViewModel.getBalanceProfitAccountData(true)
                }else{
                    homeFragmentViewModel.savingAccountBean?.open?.let { it1 -> toAsset(it1) }
                }
            }
        )
    }

    /**
     * 資產賺幣
     */
    private fun toAsset(open: String) {
        if (open != "1") { //开关为关闭时,跳转服务条款
            startActivity(Intent(NgdesApplication.instance, AssetBalanceProfitAgreementActivity::class.java))
            return
        }
        // An open flag of exactly "1" leads to the home screen. Any other value, such as "0",
        // leads to the agreement screen.
        startActivity(Intent(NgdesApplication.instance, AssetBalanceProfitHomeActivity::class.java))
    }

    private fun reloadListData() {
        // Even offline, getHomeList still runs so that the no-network overlay appears next to the
        // toast.
        if (!GlobalValue.isNetAvailable()) {
            ToastUtil.showMessage(R.string.tips_not_net)
        }
        getHomeList(false)
    }

    /**
     * 客服
     */
    private fun search() {
        // 未登录的情况下,在点击客服按钮的时候弹出登录提示
        if (!GlobalValue.isLogin()) {
            val negativeButton = getString(R.string.cancel)
            val positiveButton = getString(R.string.goLoginBtn)
            val message = getString(R.string.goLogin)
            // Guests get a dialog whose positive button starts sign-in and whose negative button
            // only closes it.
            val builder = AlertDialog.Builder(activity)
            val alertDialog = builder.setMessage(message)
                .setPositiveButton(positiveButton) { dialogInterface, i ->
                    signin()
                }.setNegativeButton(negativeButton) { dialogInterface, i ->
                }.create()
            alertDialog.show()
        } else {
            // Logged-in users go straight to the customer-service screen opened through Unicorn,
            // with this title and a ConsultSource.
            val titleText = getString(R.string.title_customer_service_title)
            val source = ConsultSource("", "", "custom information string")
            Unicorn.openServiceActivity(context, titleText, source)
        }
    }

    /**
     * Pass true in onResume and false in onPause. Both subscribe and unsubscribe use the HOME_TAG
     * / MARKETS pair, so onPause removes exactly this subscription.
     */
    private fun setSocketListener(b: Boolean) {
        if (b) {
            try {
                // Cleared first so that repeated resumes do not duplicate entries.
                marketInfo.clear()
                if (SocketUtil.marketsInfo.marketMap.size > 0) {
                    val marketMap = SocketUtil.marketsInfo.marketMap
                    for (info in marketMap){
                        marketInfo.add(info.value)
                    }
                }
                // Shows cached markets immediately. Later pushes go through the observer below,
                // which is tied to this fragment's lifecycle.
                setAdapterData(marketInfo)
                SocketUtil.marketsInfo.observe(this, {
                    setAdapterData(it)
                })
                val infoList = ArrayList<SocketUtil.Info>()
                infoList.add(SocketUtil.Info(SocketUtil.MARKETS, SocketUtil.marketsInfo, SocketUtil.HOME_TAG))
                SocketUtil.subscribe(infoList)
            } catch (e: Exception) {}
        } else {
            SocketUtil.unSubscribe(SocketUtil.HOME_TAG, SocketUtil.MARKETS)
            SocketUtil.marketsInfo.unObserve()
        }
    }

    private fun setAdapterData(it: List<TransformMarketBean>) {
        // 按交易对数量预先撑开列表高度
        if (recyclerViewHeight==0&&it.size>1){
            if ((GlobalValue.point.x > 0) == true) {
                recyclerViewHeight=(GlobalValue.point.x / GlobalValue.sizeInDp * 120 * it.size).toInt()
                home_fragment_recycler_view_layout!!.layoutParams.height = recyclerViewHeight
            }
        }

        // Any delivery, including an empty list, hides every overlay.
        listState(HAVE_DATA)
        futureMarketAdapter.setDatas(it)
        // The header tiles read back the adapter's own copy, so they show the same order as the
        // list.
        setAssetsInfo(futureMarketAdapter.getDatas())
    }

    /**
     * Fills the three fixed header tiles from the first three markets. With fewer entries, the
     * index error is caught after the earlier tiles are filled; with two entries, tiles A and B
     * update and C keeps its old text.
     */
    private fun setAssetsInfo(data: Vector<TransformMarketBean>) {
        try {
            setTexts(data[0], textViewLabelPairA, text_view_pair_a_last_price, text_view_pair_a_range_value, text_view_pair_a_valuation_price)
            setTexts(data[1], textViewLabelPairB, text_view_pair_b_last_price, text_view_pair_b_range_value, text_view_pair_b_valuation_price)
            setTexts(data[2], textViewLabelPairC, text_view_pair_c_last_price, text_view_pair_c_range_value, text_view_pair_c_valuation_price)
        } catch (e: Exception) {
        }
    }

    /**
     * Leaves every view untouched if the name, close price or valuation price is missing. Any
     * parse failure midway is swallowed, leaving later fields as they were.
     */
    private fun setTexts(info: TransformMarketBean, title: TextView, price: TextView, value: TextView, valuationPrice: TextView) {
        try {
            if (info.instrumentName.isNullOrEmpty()) return
            if (info.close.isNullOrEmpty()) return
            if (info.valuationPrice.isNullOrEmpty()) return

            title.text = info.instrumentName
            valuationPrice.text = "${info.valuationPrice}"

            var colorRate = R.color.text_c0c4cc_night
            // A null rate counts as "0.00" and takes the zero branch, showing "+0.00%".
            val rate = info.rate ?: "0.00"
            if (rate.toDouble() > 0) {
                // Positive rates get an explicit plus sign, so 1.234 shows as "+1.23%", assuming
                // formatDecimalNoComma keeps two places. Negative rates already carry their minus.
                colorRate = R.color.colorPositive
                val plus = "+";
                val rate = formatDecimalNoComma(info.rate!!, 2)
                value.text = "${plus}${rate}%"
            } else if (rate.toDouble() == 0.00) {
                colorRate = if (GlobalValue.isNight!!) R.color.text_c0c4cc_night else R.color.text_c0c4cc
                value.text = "+0.00%"
            } else if(rate.toDouble()<0){
                colorRate = R.color.colorNegative
                val rate = formatDecimalNoComma(info.rate!!, 2)
                value.text = "${rate}%"
            }else{
                colorRate = if (GlobalValue.isNight!!) R.color.text_c0c4cc_night else R.color.text_c0c4cc
                value.text = "+0.00%"
            }
            value.textColor(colorRate)

                // The close price is written only when a decimal count is known for this marketId.
                // Otherwise the price text stays as it was, but its color still updates.
                val decimals = PriceDecimalsUtil.mapPriceDecimals[info.marketId]
                if (decimals != null) {
                    val close = formatDecimalNoComma(info.close!!, decimals.toInt())
                    price.text = "$close"
                }
            var colorClose = R.color.colorPositive
            // "red" gives the negative color and "black" a neutral day or night black. Any other
            // value, including null, gives the positive color.
            when (info.colorShow) {
                    "red" -> {
                        colorClose = R.color.colorNegative

                    }
                    "black" -> {
                        colorClose = if (GlobalValue.isNight!!) R.color.text_000000_night else R.color.text_000000
                    }
                    else -> {
                        colorClose = R.color.colorPositive
                    }
                }
            price.textColor(colorClose)
        }catch (e:Exception){}
    }

    private fun viewModelListener() {
        // Shows at most the first three notices. An empty list leaves the switcher unchanged.
        homeFragmentViewModel.noticeDataUpdata.observe(this, Observer {
            if (it) {
                val noticeData = homeFragmentViewModel.noticeData
                try {
                    val newList = ArrayList<AnnounceListBean>()
                    if (noticeData.size > 2) {
                        newList.add(noticeData[0])
                        newList.add(noticeData[1])
                        newList.add(noticeData[2])
                    } else {
                        for (bean in noticeData) {
                            newList.add(bean)
                        }
                    }
                    if (newList.size > 0) home_view_switcher?.setSize(newList)
                } catch (e: Exception) {
                }
            }
        })

        homeFragmentViewModel.rransformMarkets.observe(this, Observer {
            if (it != null) {
                // REST results are handed to SocketUtil.marketsInfo, the same object whose
                // observer in setSocketListener fills the adapter, so pushed and loaded markets
                // take one path.
                val datas = SocketUtil.marketsInfo.setData(it)
                SocketUtil.marketsInfo.add(datas)
            }
        })
        homeFragmentViewModel.bannerList.observe(this, Observer {
           remoteBanners(it)
        })

        //首页广告api
        homeFragmentViewModel.advertisement.observe(this,Observer{
            // Acts only when the host has no cached ad. It caches the new one on NewMainActivity,
            // so initAdvertisement can reuse it later, then shows it.
            if (it){
                activity?.let { activity ->
                    val aty = activity as NewMainActivity
                    val ad = aty.advertisement
                    if (ad==null){
                        homeFragmentViewModel.bannerActivityBean?.let { bann->
                            aty.advertisement = bann
                            setAdvertisement(false,bann)
                        }
                    }
                }
            }
        })
        homeFragmentViewModel.savingAccountBeanUpdate.observe(this,Observer{
            if (it){
                // Completes the tap from toRemainingMoney once the account data has been fetched.
                homeFragmentViewModel.savingAccountBean?.open?.let { open -> toAsset(open) }
            }
        })
        homeFragmentViewModel.progressUpdate.observe(this,Observer{
            if (it){
                progressShow()
            }else{
                progressDismis()
            }
        })
        // True means loading is in progress. False means it finished, and the list state is
        // settled from what the adapter and the view model hold.
        homeFragmentViewModel.loadingUpdate.observe(this, Observer {
            if (it) {
                listState(PROGRESS_SHOW)
            } else {
                if (isInit){
                    // On the first finish the overlay stays on loading. setAdapterData clears it
                    // once markets arrive.
                    listState(PROGRESS_SHOW)
                }else{
                    val listSize = futureMarketAdapter.getDatas().size
                    swipeRefreshLayout.isRefreshing = false
                    // With no REST result, the overlay reflects what the adapter already holds:
                    // no-data if it is empty, content otherwise.
                    if (homeFragmentViewModel.rransformMarkets.value == null) {//無數據
                        if (listSize == 0) {
                            listState(NOT_DATA)
                        } else {
                            listState(HAVE_DATA)
                        }
                    } else {
                        // A non-empty result is pushed into SocketUtil.marketsInfo again, the same
                        // way the rransformMarkets observer does it.
                        if (homeFragmentViewModel.rransformMarkets.value!!.size>0){
                            val datas = SocketUtil.marketsInfo.setData(homeFragmentViewModel.rransformMarkets.value!!)
                            SocketUtil.marketsInfo.add(datas)
                        }
                    }
                }
                isInit = false
            }
        })
    }

    fun dispose() {
        disposable?.dispose()
    }

    /**
     * A null cover becomes an empty URL instead of being dropped. This keeps carousel positions
     * aligned with dataSource for onBannerClick.
     */
    private fun remoteBanners(dataSource: ArrayList<Banner>){
        val urlList = ArrayList<String>()
        dataSource.forEach {
            urlList.add(it.coverUrl ?: "")
        }
        setBannersViewPagerNewAdapter(urlList,dataSource)
    }

    private fun netListener(){
        activity?.let {
            NetStateReceiver.registerNetworkStateReceiver(it)
            // The observer's own isInit makes its first callback of either kind only clear the
            // flag. Later disconnects stop the spinner, show a toast and, with an empty list, show
            // the no-network overlay; later reconnects reload the list.
            netListener = object : NetChangeObserver {
                var isInit = true
                override fun onNetDisConnect() {
                    if (!isInit){
                        swipeRefreshLayout.isRefreshing = false
                        ToastUtil.showMessage(R.string.tips_not_net)
                        if (futureMarketAdapter.getDatas().size == 0) {
                            listState(NO_NET)
                        }
                    }
                    isInit = false
                }

                override fun onNetConnected(type: GlobalValue.NetType?) {
                    if (!isInit){
                        getHomeList(false)
                    }
                    isInit = false
                }

            }
            NetStateReceiver.registerObserver(netListener)
        }
    }

    private fun removeNetListener(){
        // Skipped when the fragment is already detached from its activity.
        if (activity!=null){
            NetStateReceiver.removeRegisterObserver(netListener)
        }

    }

    /**
     * information
     */
    private fun toInformationListActivity() {
        val intent = Intent(NgdesApplication.instance, InformationListActivity::class.java)
        intent.putExtra("IDENTIFICATION", "IDENTIFICATION")
        // Started for a result under REQUEST_INFORMATION_LIST with the IDENTIFICATION extra.
        startActivityForResult(intent, ActivityRequestCodeConfig.REQUEST_INFORMATION_LIST)
    }

    /**
     * 市場
     */
    private fun toMarketDetailActivity(marketId: String) {
        // An empty id cannot open a detail screen, so the network error toast is shown instead.
        if (marketId.isNotEmpty()) {
            val intent = Intent(context, MarketDetailActivity::class.java)
            intent.putExtra("EXTRA_MARKET_ID", marketId)
            startActivityForResult(intent, ActivityRequestCodeConfig.REQUEST_INSTRUMENT_DETAIL)

        } else {
            val errorText = getString(R.string.errorNetwork)
            ToastUtil.showMessage(errorText)
        }
    }


    private fun toMarketDetailActivity(index:Int) {
        val listDatas =  futureMarketAdapter.getDatas()
        // Acts only when the list has at least three entries, so header-tile indices 0 to 2 are
        // always in range. With fewer entries the tap does nothing.
        if (listDatas.size>2){
            val bean = listDatas[index]
            val marketId = bean?.marketId
            if (!marketId.isNullOrEmpty()){
                val intent = Intent(context, MarketDetailActivity::class.java)
                intent.putExtra("EXTRA_MARKET_ID", marketId)
                startActivityForResult(intent, ActivityRequestCodeConfig.REQUEST_INSTRUMENT_DETAIL)
            }else{
                val errorText = getString(R.string.errorNetwork)
                ToastUtil.showMessage(errorText)
            }
        }
    }

    /**
     * 設定
     */
    private fun toShowAccount() {
        startActivity(Intent(activity, PersonalActivity::class.java))
    }

    /**
     * 打开首页广告
     */
    fun toAdvertisement(url: String,deep:Boolean, title:String?) {
        val context: Context? = context
        // Does nothing once the fragment has no context.
        if (context != null) {
            AdvertisementActivity.goOn(context, url,deep,title)
        }
    }

    private fun toAddCoin() {
        // checkAssetPassword is given four actions: sign in, open the export screen in CHARGING
        // mode, show the open-account dialog, and bind security authentication.
        checkAssetPassword({
            signin()
        }, {
            val intent = Intent(NgdesApplication.instance, ExportCoinActivity::class.java)
            intent.putExtra("PAGE_FLAG", "CHARGING")
            startActivity(intent)
        },{
            openAccountDialog()
        }, {
            bindSecurityAuthentic()
        })
    }


    /**
     * banner(图片轮播)
     */
    private fun setBannersViewPagerNewAdapter(urlList:ArrayList<String>,dataSource:ArrayList<Banner>?) {
        // Rebuilds the carousel each time it is called: the first time with the placeholder, then
        // with remote banners. The default image follows the app language.
        viewPagerBanner.initBanner(urlList, true)
            .addPageMargin(40)
            .addRoundCorners(14)
            .addStartTimer(PAGER_BANNER_INTERVAL_TIME)
            .addDefaultImg(
                if (Preferences.language.isChinese) R.mipmap.banner_default_1_cn else
                    R.mipmap.banner_default_1_en
            )
            .addPoint(10,20)
            .finishConfig()
            .addBannerListener(object : BannerViewPager.OnClickBannerListener{
                override fun onBannerClick(position: Int) {
                    // A null dataSource, as with the placeholder, makes taps do nothing. A banner
                    // with an empty id shows an error toast instead of opening details.
                    dataSource?.get(position)?.let {
                        if (!TextUtils.isEmpty(it.id)) {
                            val intent =
                                Intent(NgdesApplication.instance, BannersDetailsActivity::class.java)
                            intent.putExtra("INFORMATIONID", it.id)
                            intent.putExtra("EXTRA_TITLE", it.title)
                            startActivity(intent)
                        }else{
                            ToastUtil.showMessage(R.string.errorMessageSomethingWrong)
                        }
                    }
                }
            })
    }

    private fun toInformationDetailActivity(id: String) {
        val intent = Intent(NgdesApplication.instance, InformationDetailActivity::class.java)
        // Opens the notice detail screen for the given id.
        intent.putExtra("EXTRA_INFORMATION_ID", id)
        startActivity(intent)
    }

    private fun test() {}
}
