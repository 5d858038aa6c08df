/*
 * Shows the user's asset account screen: a masked-or-visible totals header, a paged strip of
 * saving products with a dot indicator, and a tabbed pager of three child fragments for the
 * wallet, perpetual and fiat accounts. Data comes from AssetsFragmentModel through LiveData
 * observers and from socket account pushes received while the fragment is resumed. Both paths end
 * in setMainDataShow for the header and setAssetsValue, which rebuilds per-coin lists and hands
 * one AssetBean to every child page. onActivityCreated registers observers and builds the pagers,
 * onResume loads data and subscribes to the socket, and onPause unsubscribes.
 */
package com.zenbeto.ngdes.activities.assets

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.coin.transfer.TransferAccountType
import com.zenbeto.ngdes.adapter.AssetAccountChildPagerAdapter
import com.zenbeto.ngdes.adapter.AssetBalanceProfitPagerAdapter
import com.zenbeto.ngdes.bean.AssetBean
import com.zenbeto.ngdes.bean.AssetInfoBean
import com.zenbeto.ngdes.experimental.onCheckedChange
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.socket.socket.listener.AccountInfo
import com.zenbeto.ngdes.ui.activity.AssetBalanceProfitAgreementActivity
import com.zenbeto.ngdes.ui.activity.AssetBalanceProfitHomeActivity
import com.zenbeto.ngdes.ui.activity.AssetTransferInternalActivity
import com.zenbeto.ngdes.ui.activity.AssetTransferWalletActivity
import com.zenbeto.ngdes.ui.activity.ExportCoinActivity
import com.zenbeto.ngdes.ui.fragment.AssetAccountChildFragment
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.bindSecurityAuthentic
import com.zenbeto.ngdes.utils.checkAccountLimit
import com.zenbeto.ngdes.utils.checkAssetPassword
import com.zenbeto.ngdes.utils.checkLoginState
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.openAccountDialog
import com.zenbeto.ngdes.utils.signin
import com.ourbit.market.v3.proto.MarketProto

import kotlinx.android.synthetic.main.fragment_asset_account.*

class AssetAccountFragment : Fragment() {

    // The same lazily created listener is passed to the socket subscription and later unobserved,
    // so subscribe and unsubscribe act on one instance.
    private val account: AccountInfo by lazy { AccountInfo() }
    // Filled by initFragments in the order wallet, perpetual, fiat; tab positions and the tabIndex
    // mapping in transferCoin depend on that order.
    private val fragments by lazy { arrayListOf<Fragment>() }
    // Fragment-scoped model holding the latest otc, wallet and perpetual sections, the totals, the
    // saving data and the present list read by setAssetsValue.
    private val assetsFragmentModel by lazy { ViewModelProviders.of(this).get(AssetsFragmentModel::class.java) }
    private lateinit var assetAccountChildPagerAdapter: AssetAccountChildPagerAdapter
    // Selected page of the account pager, updated on page selection or by checkedTabs and
    // reapplied whenever assetsDataUpdata emits true.
    var index = 0
    // Selected saving page, kept so it can be restored after the saving adapter is replaced or
    // rebound.
    var savingIndex = 0

    companion object {
        fun instance(): AssetAccountFragment {
            return AssetAccountFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_asset_account, container, false)
    }

    // Observers are registered before the pagers are built, and initViewPager fills fragments,
    // which refreshChildData later iterates.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        subscribeData()
        initViewPager()
        initSwipRefresh()
        initBalaceProfitViewPager()
    }

    private fun initSwipRefresh() {
        // A pull-to-refresh reruns initData, which reloads the model and binds the button
        // listeners again.
        swipeRefreshLayout.onRefresh {
            initData()
        }
        // The model's loading flag alone drives the refresh spinner, so it stops only when the
        // model reports false.
        assetsFragmentModel.isLoading.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = it
        })
    }

    private fun initBalaceProfitViewPager() {
        asset_wallet_balance_profit_viewpage.setOffscreenPageLimit(2)
        asset_wallet_balance_profit_viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                setSavingPagerDotPosition(position)
            }
        })
        // Starts with a null data source; subscribeData swaps in a new adapter once
        // assetSavingData delivers a value.
        asset_wallet_balance_profit_viewpage.adapter = AssetBalanceProfitPagerAdapter(null, ::balanceProfitClick)
        asset_wallet_balance_profit_viewpage.currentItem = savingIndex

    }

    // Stores the position and paints dot number position blue and the rest gray, so for position 1
    // with three dots only the second is blue. Every child of the dot layout must be an ImageView
    // or the cast throws.
    private fun setSavingPagerDotPosition(position: Int) {
        savingIndex = position
        for ((pos, view) in asset_balance_profit_dot_layout.children.withIndex()) {
            val imageV = view as ImageView
            if (pos == position) {
                imageV.setImageResource(R.drawable.ic_dot_circle_wild_blue)
            } else {
                imageV.setImageResource(R.drawable.ic_dot_circle_gray)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Data is reloaded on every resume, not only on first creation.
        initData()
        setSocketListener(true)
    }

    override fun onPause() {
        super.onPause()
        setSocketListener(false)
    }

    // True subscribes the ACCOUNT channel under ASSET_TAG and starts observing; false undoes both
    // with the same tag and channel, pairing onResume with onPause.
    private fun setSocketListener(isSocket: Boolean) {
        if (isSocket) {
            val infoList = arrayListOf<SocketUtil.Info>()
            infoList.add(SocketUtil.Info(SocketUtil.ACCOUNT, account, SocketUtil.ASSET_TAG))
            SocketUtil.subscribe(infoList)
            // Totals are updated and the header redrawn on every push, while only the section
            // named by type is replaced. "ALL" replaces all three, and an unlisted type changes no
            // section but still rebuilds the child lists from the stored ones.
            account.observe(this) { type, totalCny, totalUsdt, otc, wallet, perpetual ->
                assetsFragmentModel.run {
                    this.totalCnyValue = totalCny
                    this.totalUsdtValue = totalUsdt
                }
                setMainDataShow()
                when (type) {
                    "WALLET" -> assetsFragmentModel.wallet = wallet
                    "PERPETUAL" -> assetsFragmentModel.perpetual = perpetual
                    "ALL" -> {
                        assetsFragmentModel.run {
                            this.perpetual = perpetual
                            this.wallet = wallet
                            this.otc = otc
                        }
                    }
                    "OTC" -> assetsFragmentModel.otc = otc
                }
                setAssetsValue(assetsFragmentModel.otc, assetsFragmentModel.wallet, assetsFragmentModel.perpetual)
            }
        } else {
            account.unObserve()
            SocketUtil.unSubscribe(SocketUtil.ASSET_TAG, SocketUtil.ACCOUNT)
        }

    }

    // Each non-null section yields one AssetInfoBean per coin, and a null section leaves its list
    // empty. The btc, usd and cny values copied into each bean are the section-wide totals, not
    // per-coin figures.
    private fun setAssetsValue(otc: MarketProto.Otc?, wallet: MarketProto.Wallet?, perpetual: MarketProto.Perpetual?) {

        val otcAsset = arrayListOf<AssetInfoBean>()
        val walletAsset = arrayListOf<AssetInfoBean>()
        val perpetualAsset = arrayListOf<AssetInfoBean>()

        otc?.let {
            for (coin in it.coinsList) {
                val bean = AssetInfoBean().apply {
                    availAsset = coin.availAsset
                    totalAsset = coin.totalAsset
                    coinType = coin.coinType
                    freezeAsset = coin.freezeAsset
                    btcValue = otc.btcValue
                    usdValue = otc.usdtValue
                    cnyValue = otc.cnyValue
                }
                otcAsset.add(bean)
            }
        }

        wallet?.let {
            for (coin in wallet.coinsList) {
                val bean = AssetInfoBean().apply {
                    availAsset = coin.availAsset
                    totalAsset = coin.totalAsset
                    coinType = coin.coinType
                    freezeAsset = coin.freezeAsset
                    btcValue = wallet.btcValue
                    usdValue = wallet.usdtValue
                    cnyValue = wallet.cnyValue
                }
                walletAsset.add(bean)
            }
        }

        perpetual?.let {
            for (coin in perpetual.coinsList) {
                val bean = AssetInfoBean().apply {
                    availAsset = coin.availAsset
                    totalAsset = coin.totalAsset
                    coinType = coin.coinType
                    freezeAsset = coin.freezeAsset
                    btcValue = perpetual.btcValue
                    usdValue = perpetual.usdtValue
                    cnyValue = perpetual.cnyValue
                    realBalance = coin.realBalance
                    totalUseMargin = coin.totalUseMargin
                    used = coin.used
                    unrealBalance = coin.unrealBalance
                    walletBalance = coin.walletBalance
                }
                perpetualAsset.add(bean)
            }
            // Present entries are appended only when a perpetual section exists. They are marked
            // "present", with the amount in availAsset and the earned interest in used.
            for (p in assetsFragmentModel.present) {
                val bean = AssetInfoBean().apply {
                    assetType = "present"
                    availAsset = p.amount
                    used = p.earnedInterest
                    coinType = p.coin
                    btcValue = perpetual.btcValue
                    usdValue = perpetual.usdtValue
                    cnyValue = perpetual.cnyValue
                }
                perpetualAsset.add(bean)
            }
        }

        // AssetBean takes the lists in the order otc, perpetual, wallet, and missing totals become
        // empty strings.
        assetsFragmentModel.run {
            val bean = AssetBean(otcAsset, perpetualAsset, walletAsset, totalUsdtValue
                    ?: "", totalCnyValue ?: "")
            setChildDataShow(bean)
        }

    }

    // Besides reloading the model, this rebinds every button and checkbox listener each time it
    // runs.
    private fun initData() {
        assetsFragmentModel.initData()

        imgCharge.onTap {
            addCoin()
        }
        imgWithdraw.onTap {
            fetchCoin()
        }
        imgChange.onTap {
            // The transfer source follows whichever account tab is currently shown.
            transferCoin(perpetual_view_pager.currentItem)
        }
        imgTransfer.onTap {
            toTransferInternal()
        }
        // The checkbox is restored from Preferences before its change listener is registered in
        // this call.
        checkBoxShowAssetDetails.isChecked = Preferences.showMeTheMoneyInAccount
        // Tapping the surrounding row flips the box, which goes through the same change listener
        // as a direct tap.
        checkBoxShowAssetDetailsLayout.onTap {
            checkBoxShowAssetDetails.isChecked = !checkBoxShowAssetDetails.isChecked
        }
        checkBoxShowAssetDetails.onCheckedChange {
            showMeTheMoneyInAccount()
        }
    }

    private fun initViewPager() {
        initFragments()
        // A limit of 3 keeps all three child pages alive while switching, so refreshes reach each
        // of them.
        perpetual_view_pager.setOffscreenPageLimit(3)
        assetAccountChildPagerAdapter = AssetAccountChildPagerAdapter(childFragmentManager, fragments,
                resources.getStringArray(R.array.assetsAccountTabs))
        perpetual_view_pager.adapter = assetAccountChildPagerAdapter
        // Existing tabs are cleared before setupWithViewPager creates tabs from the adapter titles
        // read from assetsAccountTabs.
        perpetual_tab_layout.removeAllTabs()
        perpetual_tab_layout.setupWithViewPager(perpetual_view_pager)
        perpetual_tab_layout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(perpetual_view_pager))

        perpetual_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // A deselected tab drops its styled custom view and falls back to the default
                // look, while the selected one gets a view from setTabText.
                tab?.customView = null

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                setTabText(tab)
            }
        })

        // Once laid out, size the pager to fill the space below the title and the tabs
        perpetual_tab_layout_layout.getViewTreeObserver()
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        try {
                            // The first tab is styled here once layout has completed.
                            perpetual_tab_layout.getTabAt(0)?.let { setTabText(it) }
                            val viewHeight = rootView.height
                            val headHeight = asset_account_title_tv.height
                            val tabHeight = perpetual_tab_layout.height
                            val topHeight = asset_account_topview.height
                            // Pager height is the root height minus the title and tab heights, so
                            // 1920 - 150 - 120 gives 1650. scroller_layout receives the top view's
                            // height.
                            val tabPagerHeight = viewHeight - headHeight - tabHeight
                            perpetual_view_pager.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabPagerHeight)
                            scroller_layout.setTopViewHeight(topHeight)
                            // The listener is removed only after every step succeeds; an exception
                            // is swallowed and the listener stays to retry on the next layout
                            // pass.
                            perpetual_tab_layout_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        } catch (e: Exception) {
                        }

                    }
                })

        perpetual_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                index = position
            }
        })
    }

    // Rebuilds the three child pages, each with its own Bundle carrying its TransferAccountType
    // under "ASSET_ACCOUNT_TYPE" and a refresh callback that reloads the model.
    private fun initFragments() {
        fragments.clear()
        var bundle = Bundle()
        var coinFragment = AssetAccountChildFragment().apply {
            bundle.putSerializable("ASSET_ACCOUNT_TYPE",
                    TransferAccountType.WALLET)
            arguments = bundle
            setRefreshCall {
                assetsFragmentModel.initData()
            }
        }
        fragments.add(coinFragment)
        // A fresh Bundle is needed so the next page does not share and overwrite the previous
        // page's arguments.
        bundle = Bundle()
        coinFragment = AssetAccountChildFragment().apply {
            bundle.putSerializable("ASSET_ACCOUNT_TYPE",
                    TransferAccountType.PERPETUAL)
            arguments = bundle
            setRefreshCall {
                assetsFragmentModel.initData()
            }
        }
        fragments.add(coinFragment)
        bundle = Bundle()
        coinFragment = AssetAccountChildFragment().apply {
            bundle.putSerializable("ASSET_ACCOUNT_TYPE",
                    TransferAccountType.FIAT)
            arguments = bundle
            setRefreshCall {
                assetsFragmentModel.initData()
            }
        }
        fragments.add(coinFragment)
    }

    // Replaces the tab's view with a bold blue centered TextView holding the tab title, sized 32
    // in millimetre units.
    private fun setTabText(tab: TabLayout.Tab?) {
        tab?.let {
            val tabTextView = TextView(activity)
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 32f)
            tabTextView.setTextColor(resources.getColor(R.color.colorBlue))
            tabTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tabTextView.text = tab.text
            tabTextView.gravity = Gravity.CENTER_HORIZONTAL
            tab.customView = tabTextView
        }
    }

    // A true assetsDataUpdata restores the account tab, redraws the header and rebuilds the
    // children from the stored sections. Non-null saving data installs a new adapter and restores
    // the saving page and its dots.
    private fun subscribeData() {
        assetsFragmentModel.run {
            assetsDataUpdata.observe(this@AssetAccountFragment, Observer {
                if (it) {
                    perpetual_view_pager?.let {
                        it.currentItem = index
                    }
                    setMainDataShow()
                    setAssetsValue(otc, wallet, perpetual)
                }
            })
            assetSavingData.observe(this@AssetAccountFragment, Observer {
                it?.let {
                    asset_wallet_balance_profit_viewpage.adapter = AssetBalanceProfitPagerAdapter(it, ::balanceProfitClick)
                    asset_wallet_balance_profit_viewpage.currentItem = savingIndex
                    setSavingPagerDotPosition(savingIndex)
                }
            })
        }

    }

    private fun setChildDataShow(assetData: AssetBean?) {
        refreshChildData(assetData)
    }

    // The cast holds because initFragments adds only AssetAccountChildFragment instances;
    // showMeTheMoneyInAccount passes null here.
    private fun refreshChildData(assetData: AssetBean?) {
        for (item in fragments) {
            (item as AssetAccountChildFragment).setDataRefresh(assetData)
        }
    }

    // USDT total keeps 4 decimals and CNY total 2 decimals inside the labelCNYAround format. A
    // null total shows as "0", and both pass through getShowText.
    private fun setMainDataShow() {
        assetsFragmentModel.run {
            asset_coin_total_tv.text = getShowText(formatDecimalNoComma(this.totalUsdtValue ?: "0", 4))
            asset_currency_total_tv.text = getShowText(String.format(getString(R.string.labelCNYAround),
                    formatDecimalNoComma(this.totalCnyValue ?: "0", 2)))
        }
    }

    // Only records the tab; the pager moves to it the next time assetsDataUpdata emits true.
    fun checkedTabs(index: Int) {
        this.index = index
    }

    // checkAccountLimit chooses which callback runs: sign in, open an account, bind security, show
    // the forbidden toast, or run foo to open the internal transfer page.
    private fun toTransferInternal() {
        checkAccountLimit(
                login = { signin(this@AssetAccountFragment) },
                foo = { transferInternal() },
                openAccount = { openAccountDialog() },
                bindSecurityAuthentic = { bindSecurityAuthentic() },
                limitBlock = { ToastUtil.showMessage(R.string.tips_otc_operation_forbid) })
    }

    // Passing the same checks as toTransferInternal opens ExportCoinActivity with PAGE_FLAG
    // "WITHDRAW" through toAddCoin.
    private fun fetchCoin() {
        checkAccountLimit(
                login = { signin(this@AssetAccountFragment) },
                foo = { toAddCoin() },
                openAccount = { openAccountDialog() },
                bindSecurityAuthentic = { bindSecurityAuthentic() },
                limitBlock = { ToastUtil.showMessage(R.string.tips_otc_operation_forbid) })
    }

    // Tabs 0, 1 and 2 map to WALLET, PERPETUAL and FIAT; any other index keeps PERPETUAL. The
    // result is sent as EXTRA_SOURCE.
    private fun transferCoin(tabIndex: Int) {
        checkLoginState(
                login = { signin(this@AssetAccountFragment) },
                foo = {
                    var type = TransferAccountType.PERPETUAL
                    when (tabIndex) {
                        0 -> type = TransferAccountType.WALLET
                        1 -> type = TransferAccountType.PERPETUAL
                        2 -> type = TransferAccountType.FIAT
                    }
                    startActivity(Intent(NgdesApplication.instance, AssetTransferWalletActivity::class.java).apply {
                        putExtra("EXTRA_SOURCE", type)
                    })
                }
        )

    }

    private fun transferInternal() {
        startActivity(Intent(NgdesApplication.instance, AssetTransferInternalActivity::class.java))
    }

    // Gated by checkAssetPassword rather than checkAccountLimit, so no limit toast is involved,
    // and it opens ExportCoinActivity with "CHARGING".
    private fun addCoin() {
        checkAssetPassword(
                login = { signin(this@AssetAccountFragment) },
                foo = {
                    startActivity(Intent(NgdesApplication.instance, ExportCoinActivity::class.java).apply {
                        putExtra("PAGE_FLAG", "CHARGING")
                    })
                },
                openAccount = { openAccountDialog() },
                bindSecurityAuthentic = { bindSecurityAuthentic() }
        )
    }

    private fun toAddCoin() {
        startActivity(Intent(NgdesApplication.instance, ExportCoinActivity::class.java).apply {
            putExtra("PAGE_FLAG", "WITHDRAW")
        })
    }

    // Saves the new visibility and redraws everything that masks values: header, children with
    // null data, and the saving pager. Its adapter is reassigned to itself to rebuild the pages,
    // then the saved page and dots are restored.
    private fun showMeTheMoneyInAccount() {
        Preferences.showMeTheMoneyInAccount = checkBoxShowAssetDetails.isChecked
        assetsFragmentModel.launchWithCoroutines {
            setMainDataShow()
            refreshChildData(null)
            asset_wallet_balance_profit_viewpage.adapter = asset_wallet_balance_profit_viewpage.adapter
            asset_wallet_balance_profit_viewpage.currentItem = savingIndex
            setSavingPagerDotPosition(savingIndex)
        }

    }

    // Every masked value shows as "****" while the preference is off, whatever its length.
    private fun getShowText(str: String): String {
        return if (!Preferences.showMeTheMoneyInAccount) {
            "****"
        } else {
            str
        }
    }

    // After the login and account checks, an open flag of "1" leads to the saving home page; any
    // other value, including a null value, leads to the agreement page.
    fun balanceProfitClick(index: Int) {
        checkLoginState(
                login = { signin(this@AssetAccountFragment) },
                openAccount = { openAccountDialog() },
                foo = {
                    // An opened saving account goes to its home page, otherwise to the agreement
                    assetsFragmentModel.assetSavingData?.let {
                        if (it.value?.open == "1") {
                            startActivity(Intent(NgdesApplication.instance, AssetBalanceProfitHomeActivity::class.java))
                        } else {
                            startActivity(Intent(NgdesApplication.instance, AssetBalanceProfitAgreementActivity::class.java))
                        }
                    }
                }
        )

    }
}
