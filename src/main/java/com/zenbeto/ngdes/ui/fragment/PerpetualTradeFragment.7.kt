package com.zenbeto.ngdes.ui.fragment

import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.dialogs.ClosePositionDialog
import com.zenbeto.ngdes.dialogs.SidebarDialog
import com.zenbeto.ngdes.dialogs.StopProfitOrLossDialogNew
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.views.MTabLayout
import com.zenbeto.ngdes.views.TextViewTypeface
import com.zenbeto.ngdes.views.handicapView.HandicapView
import timber.log.Timber

/**
 * Wires the socket data feeds (funding rate, entrust, stop orders, assets,
 * positions, current orders and markets) to their observers and refreshes
 * the open dialogs and sidebar.
 */
class PerpetualTradeFragment : Fragment() {

    // 页面弹窗
    var cpDialog: ClosePositionDialog? = null
    private var sidebarDialog: SidebarDialog? = null
    private var spolDialog: StopProfitOrLossDialogNew? = null

    private var sidebarInfo = ArrayList<TransformMarketBean>()

    /**
     * 订阅资金费率信息
     */
    private fun subscribeFundingRateInfo(list: ArrayList<SocketUtil.Info>) {
        list.add(SocketUtil.Info(SocketUtil.FUNDING_RATE,getFundingRate(), SocketUtil.PERPETUAL_TAG))
        getFundingRate().observe(this){
            try {
                setFundingRate(it)
            }catch (e:Exception){}
        }
    }

    /**
     * 订阅盘口深度
     */
    private fun subscribeEntrustInfo(list: ArrayList<SocketUtil.Info>) {
        list.add(SocketUtil.Info(SocketUtil.ENTRUST, getEntrustInfo(), SocketUtil.PERPETUAL_TAG))
        getEntrustInfo().observe { askList, bidList ->
            try {
                // The observer receives asks then bids, but setHandicapData takes bids first.
                view!!.findViewById<HandicapView>(R.id.new_handicapview)?.setHandicapData(bidList, askList)
                // The bid list's first entry and the ask list's last entry are used as the bid and
                // ask prices. An empty list throws here and is caught, leaving the previous prices
                // in place.
                getViewModel().setBidAndAksPrice(bidList[0].price!!, askList[askList.size - 1].price!!)
            }catch (e:Exception){}
        }
    }

    /**
     * 订阅止盈止损单
     */
    private fun subscribeStopOrderInfo(list: ArrayList<SocketUtil.Info>) {
        // 止盈止损监听
        list.add(SocketUtil.Info(SocketUtil.STOP_ORDER, getStopOrderInfo(), SocketUtil.PERPETUAL_TAG))
        getStopOrderInfo().observe(this) {
            try {
                val fragments = getFragments()
                // Stop orders are pushed only when exactly three child pages exist. Index 2 is
                // then cast to the stop-profit/stop-loss page, and the tab badge count is updated
                // with it.
                if (fragments.size == 3) {
                    (fragments[2] as StopProfitAndStopLossFragment).setData(it)
                    view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.apply {
                        updataWidgetXAndY(tabTextTwoNum, it.size)
                    }
                }
            }catch (e:Exception){
                Timber.d("")
            }
        }
    }

    /**
     * 订阅资产信息
     */
    private fun subscribeAssetInfoInfo(arrayList: ArrayList<SocketUtil.Info>) {
        arrayList.add(SocketUtil.Info(SocketUtil.ASSET,getAssetInfo(),SocketUtil.PERPETUAL_TAG))
        getAssetInfo().observe(this){
            getViewModel().setMAvailable(it.available)
            // Available balance is always applied, but leverage only when the asset belongs to the
            // selected market.
            if (it.instrumentId == GlobalValue.selectMarketId){
                getViewModel().setOrderLeverage(it.lever.toDouble().toInt())
            }
        }
    }

    /**
     * 订阅我的仓位信息socket
     */
    private fun subscribeMyPositionData(arrayList: ArrayList<SocketUtil.Info>) {
        arrayList.add(SocketUtil.Info(SocketUtil.POSITION, getPositionInfo(), SocketUtil.PERPETUAL_TAG))
        getPositionInfo().observe(this, { data ->
            // 全量仓位处理
            updataForceClosePrice(data)
            // A full snapshot recomputes force-close prices for every position. A single update,
            // below, is wrapped in a one-item list and only recomputed while the stop-profit/loss
            // dialog exists.
            checkFragments(0, updatePositionPage(data))
        }) {
            // 处理仓位更新
            if (spolDialog != null) {
                val arrayList = ArrayList<TransformPositionBean>()
                arrayList.add(it)
                updataForceClosePrice(arrayList)
            }
            // 处理仓位页面更新
            checkFragments(0, updatePositionPageOnPosition(it))
        }
    }

    /**
     * 调用Fragment
     */
    fun checkFragments(index: Int, foo: (Fragment) -> Unit) {
        // A missing page index or a failing callback is swallowed, so updates before the page
        // exists are dropped.
        try {
            val fragment = getFragments()[index]
            foo(fragment)
        }catch (e:Exception){}
    }

    /**
     * 订阅我的当前委托socket
     */
    private fun subscribeCurrentOrderData(arrayList: ArrayList<SocketUtil.Info>) {
        arrayList.add(SocketUtil.Info(SocketUtil.ORDER,getCurrentOrderInfo(), SocketUtil.PERPETUAL_TAG))
        getCurrentOrderInfo().observe(this){
            try {
                view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.apply {
                    updataWidgetXAndY(it.size, tabTextThreeNum)
                }
                checkFragments(1, updateCurrentOrderPage(it))
            }catch (e:Exception){}
        }
    }

    /**
     * 订阅侧边栏数据
     */
    private fun subscribeSidebarInfo(arrayList: ArrayList<SocketUtil.Info>) {
        arrayList.add(SocketUtil.Info(SocketUtil.MARKETS,SocketUtil.marketsInfo,SocketUtil.PERPETUAL_TAG))
        val marketsInfo = SocketUtil.marketsInfo
        // Cached trades and the market map are cleared before observing. The dialog lookups by
        // marketId then only see data received from this subscription on.
        marketsInfo.clearClqTrades()
        marketsInfo.clearMarketMap()
        SocketUtil.marketsInfo.observe(this,{
            try {
                // 更新止盈止损价格
                updataSpolDialogData()
                updataCpDialogData()
                updataSidebarDialog(it)
            }catch (e:Exception){}
        }) {
                    val bean = it[0]
                    // A marketId of "--" is treated as the selected market.
                    if (bean.marketId == GlobalValue.selectMarketId || bean.marketId == "--"){
                        // 更新杠杆倍数
                        bean.maxLeverage?.let {
                            try {
                                getViewModel().setOrderLeverageMax(it.toInt())
                            }catch (e:Exception){}
                        }
                        getViewModel().setItemInfo(bean.close!!, bean.high!!, bean.low!!, bean.firePrice!!, bean.indexPrice!!, bean.colorShow!!, bean.lowerLimitPrice!!, bean.upperLimitPrice!!)

                        // 设置涨跌幅
                        view!!.findViewById<TextViewTypeface>(R.id.perpetual_market_percentage)?.let { typeface ->
                            // 处理市场价格波动比例空值
                            if (bean.rate.isNullOrEmpty() || bean.rate == "--") {
                                bean.rate = "0.00"
                            }
                            // Negative rates already carry "-". Only positive rates get "+", e.g.
                            // "1.25" shows "+1.25%" and "0.00" shows "0.00%".
                            val color = if (bean.rate!!.toDouble() < 0){
                                typeface.text = "${bean.rate!!}%"
                                R.color.colorNegative
                            } else if (bean.rate!!.toDouble() == 0.0){
                                typeface.text = "${bean.rate!!}%"
                                if (GlobalValue.isNight!!) R.color.text_000000_night else R.color.text_000000
                            } else {
                                typeface.text = "+${bean.rate!!}%"
                                R.color.colorPositive
                            }
                            typeface.textColor(color)
                        }
                    }
                }
        getHomeList()
    }

    /**
     * 更新止盈止损窗口的价格数据
     */
    private fun updataSpolDialogData(){
        spolDialog?.apply {
            // The dialog's price is refreshed only while it is showing.
            if (dialog?.isShowing == true){
                bean?.let {
                    val bean = SocketUtil.marketsInfo.marketMap[it.marketId]
                    bean?.let {
                        val close = bean.close
                        setPrice(close!!)
                    }
                }
            }
        }
    }

    /**
     * 更新平仓窗口的数据
     */
    private fun updataCpDialogData(){
        cpDialog?.apply {
            // A null close leaves the close dialog unchanged.
            if (dialog?.isShowing == true){
                bean?.let {
                    val bean = SocketUtil.marketsInfo.marketMap[it.marketId]
                    bean?.let {
                        bean.close?.let { it -> updateClose(it) }
                    }
                }
            }
        }
    }

    /**
     * 更新侧边栏市场窗口
     */
    private fun updataSidebarDialog(list: ArrayList<TransformMarketBean>){
        sidebarDialog?.let {
            if (it.dialog?.isShowing == true){
                it.setData(list)
                it.setNoNetLayoutIsShow()
            }
        }
        // The latest market list is kept even when the sidebar is hidden, so it is available when
        // the sidebar opens.
        sidebarInfo.clear()
        sidebarInfo.addAll(list)
    }
}
