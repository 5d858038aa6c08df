package com.zenbeto.ngdes.ui.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.network.netState.NetChangeObserver
import com.zenbeto.ngdes.apis.network.netState.NetStateReceiver
import com.zenbeto.ngdes.dialogs.ClosePositionDialog
import com.zenbeto.ngdes.dialogs.PlaceAnOrderDialog
import com.zenbeto.ngdes.dialogs.SetingLeverDialog
import com.zenbeto.ngdes.dialogs.SidebarDialog
import com.zenbeto.ngdes.dialogs.StopProfitOrLossDialogNew
import com.zenbeto.ngdes.dialogs.StopProfitOrStopLossListDialog
import com.zenbeto.ngdes.views.MTabLayout
import com.zenbeto.ngdes.views.NetTipsView
import com.zenbeto.ngdes.views.seekBar.MSeekBar

class PerpetualTradeFragment : Fragment() {

    companion object {
        fun instance() = PerpetualTradeFragment()
    }

    private var setingLeverDialog: SetingLeverDialog? = null

    var placeAnOrderDialog: PlaceAnOrderDialog? = null

    var cpDialog: ClosePositionDialog? = null

    private var spolDialog: StopProfitOrLossDialogNew? = null
    private var sposllDialog: StopProfitOrStopLossListDialog? = null

    private var callResumeTime: Long = 0L
    private var fundingRateOldIntervalTime: Long = 0L
    private var totalCircleSeconds: Long = 0L
    /**
     * pageState 1 is the only state in which reconnect events refresh the page.
     */
    private var pageState: Int = 0

    private var sidebarDialog: SidebarDialog? = null

    private fun initUpdateListener() {
        perpetualTradeViewModel.apply {

            // showOrDismisProgressUpdate drives the progress dialog, while progressUpdate below
            // drives the inline progress.
            showOrDismisProgressUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    progressDialogShow()
                } else {
                    progressDialogDismis()
                }
            }
            progressUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    progressShow()
                } else {
                    progressDismis()
                }
            }

            viewModel.placeOrderNumUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    orderNumSetText(viewModel.placeOrderNum)
                }
            }
            fundingRate.observe(this@PerpetualTradeFragment) {
                it?.let {
                    setFundingRate(it)
                }
            }

            fundingRateErrorUpdate.observe(this@PerpetualTradeFragment) {
                // On a funding rate error, the countdown restarts from the full cycle length, but
                // only once a cycle length is known (greater than zero).
                if (it && this@PerpetualTradeFragment.totalCircleSeconds > 0L) {
                    this@PerpetualTradeFragment.fundingRateOldIntervalTime = 0L
                    fundingRateDateFormat(this@PerpetualTradeFragment.totalCircleSeconds)
                }
            }

            //获取止盈/止损的触发订单数据成功通知 请求未成功不进行UI操作
            stopOrdersByInstrumentSuccessUpdate.observe(this@PerpetualTradeFragment) {
                // Nothing is drawn unless the request succeeded, a trigger type is set and tpb is
                // present.
                if (!it || perpetualTradeViewModel.triggerOrderType.isEmpty()) return@observe
                val tpb = perpetualTradeViewModel.tpb ?: return@observe
                when (perpetualTradeViewModel.triggerOrderType) {
                    //1 为止盈，2 为止损
                    "1" -> {
                        // A non-empty list shows the existing orders for editing; an empty one
                        // falls back to the plain button action.
                        if (perpetualTradeViewModel.stopOrderResp.size > 0) {
                            itemStopProfitSeting(tpb, perpetualTradeViewModel.stopOrderResp)
                        } else {
                            stopPriceBtn(tpb)
                        }

                    }
                    "2" -> {
                        if (perpetualTradeViewModel.stopOrderResp.size > 0) {
                            itemStopLossSeting(tpb, perpetualTradeViewModel.stopOrderResp)
                        } else {
                            stopLossBtn(tpb)
                        }
                    }
                }
            }

            viewModel.placeOrderNumProgressUpdate.observe(this@PerpetualTradeFragment) {
                if (it) view!!.findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)
                    ?.setProgress(viewModel.placeOrderNumSeekBarProgress)
            }

            viewModel.leverUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setOrderLever()
                }
            }
            viewModel.directionUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setBuyOrSell()
                }
            }
            viewModel.itemInfoUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setItemInfo()
                }
            }
            viewModel.availableUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setAvailableChanged()
                }
            }
            viewModel.btcAndUsdtUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setBtcAndUsdtChanged()
                }
            }
            viewModel.orderTypeUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setOrderTypeChanged()
                }
            }
            viewModel.orderNumUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setOrderNumChanged()
                }
            }
            perpetualTradeViewModel.listUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    listUpdate()
                }
            }
            perpetualTradeViewModel.placeAnOrderSuccessUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    //下单成功清空一切
                    placeAnOrderDialog?.dismiss()
                    // After a successful order, the quantity field and the stop-profit and
                    // stop-loss inputs are cleared.
                    orderNumSetText("")
                    clearStopProfitAndStopLossEt()
                }
            }
            perpetualTradeViewModel.clearPositionDataUpdata.observe(this@PerpetualTradeFragment) {
                if (it) {
                    clearPositionDataUpdata()
                }
            }

            perpetualTradeViewModel.leverageUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    // toInt() drops any fraction, so 12.7 becomes 12.
                    viewModel.setOrderLeverage(perpetualTradeViewModel.newOrderLever.toInt())
                }
            }
            perpetualTradeViewModel.leverageDismisDialogUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    setingLeverDialog?.dismiss()
                }
            }
            perpetualTradeViewModel.assetUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    perpetualTradeViewModel.userAssetsNew?.apply {
                        try {
                            // The lever is truncated, so "12.7" gives 12. If the conversion
                            // throws, the exception is swallowed and mAvailable keeps its old
                            // value, because it is assigned afterwards.
                            viewModel.setOrderLeverage(lever.toDouble().toInt())
                            viewModel.mAvailable = available
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            perpetualTradeViewModel.spaslroUpdate.observe(this@PerpetualTradeFragment) {
                if (it) sposllDialog?.dismiss()
            }
            perpetualTradeViewModel.asosUpdate.observe(this@PerpetualTradeFragment) {
                if (it) spolDialog?.dismiss()
            }
            // One flag drives the progress of every open dialog. On false, this fragment's own
            // progress is hidden as well.
            perpetualTradeViewModel.newDialogProgressUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    sposllDialog?.progressShow()
                    spolDialog?.progressShow()
                    cpDialog?.progressShow()
                    placeAnOrderDialog?.progressShow()
                    setingLeverDialog?.progressShow()
                } else {
                    spolDialog?.progressDismis()
                    cpDialog?.progressDismis()
                    sposllDialog?.progressDismis()
                    placeAnOrderDialog?.progressDismis()
                    setingLeverDialog?.progressDismis()
                    progressDismis()
                }
            }

            perpetualTradeViewModel.positionListsNewUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    val positionListsNew = perpetualTradeViewModel.positionListsNew?.positionsList
                    // An absent positions list resets tab 0 with an empty list, so rows from a
                    // previous account or market are not left on screen.
                    if (positionListsNew == null) {
                        checkFragments(0) { fragment ->
                            (fragment as PositionInfo).resetData(arrayListOf())
                        }
                    } else {
                        positionInfo.resetData(positionListsNew)
                    }
                } else {
                    // A false update also empties tab 0. Any exception from the lookup or the cast
                    // is ignored.
                    try {
                        checkFragments(0) { fragment ->
                            (fragment as PositionInfo).resetData(arrayListOf())
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            perpetualTradeViewModel.orderRespListsNewUpdate.observe(this@PerpetualTradeFragment) {
                if (it) {
                    val orderList = perpetualTradeViewModel.orderRespListsNew?.ordersList
                    // An absent orders list resets tab 1 the same way. The badge is updated only
                    // when a list is present.
                    if (orderList == null) {
                        checkFragments(1) { fragment ->
                            (fragment as CurrentOrderInfo).resetData(arrayListOf())
                        }
                    } else {
                        if (perpetualTradeViewModel.orderRespListsNew != null) {
                            perpetualTradeViewModel.orderRespListsNew?.ordersList?.let {
                                // The first badge number is the current-order count. The second is
                                // read back from the tab so the stop-order count is kept.
                                view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)
                                    ?.updataWidgetXAndY(
                                        it.size,
                                        view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)
                                            .getTabTextThreeNum()
                                    )
                                currentOrderInfo.resetData(it)
                            }
                        }
                    }
                } else {
                    // Same as the positions tab: a false update empties tab 1 and ignores any
                    // exception.
                    try {
                        checkFragments(1) { fragment ->
                            (fragment as CurrentOrderInfo).resetData(arrayListOf())
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            perpetualTradeViewModel.stopProfitAndStopLossUpdate.observe(this@PerpetualTradeFragment) {
                if (it) setStopProfitAndStopLossFragmentData()
            }

        }
    }

    private fun setStopProfitAndStopLossFragmentData() {
        try {
            // Mirrors the current-order update: the first number is read back from the tab and
            // only the stop-order count changes.
            view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.updataWidgetXAndY(
                view!!.findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)
                    .getTabTextTwoNum(),
                perpetualTradeViewModel.stopOrderRespList.size
            )
            checkFragments(2) {
                (it as StopProfitAndStopLossFragment).apply {
                    setData(this@PerpetualTradeFragment.perpetualTradeViewModel.stopOrderRespList)
                    // Stop-order data is reapplied for the currently selected market, with false
                    // passed as the second argument.
                    setSelectMarketId(GlobalValue.selectMarketId, false)
                }
            }
        } catch (e: Exception) {
        }
    }

    private var netListener: NetChangeObserver? = null

    private fun netListener() {
        activity?.apply {
            val netReceiver = NetStateReceiver
            // The receiver is registered with the activity as its Context, and the observer is
            // added to it afterwards.
            netReceiver.registerNetworkStateReceiver(this as Context)
            netListener = object : NetChangeObserver {
                // A disconnect clears the tab data and shows the no-net state whatever pageState
                // is.
                override fun onNetDisConnect() {
                    setFragmentNotData()
                    sidebarDialog?.setNoNetLayoutIsShow()
                    setNewNetState(NetTipsView.netNot)
                }

                override fun onNetConnected(type: GlobalValue.NetType) {
                    // Reconnect handling runs only while pageState is 1; in any other state the
                    // no-net tips are left as they are.
                    if (pageState == 1) {
                        // A reconnect refreshes the page through onResume only if more than 5000
                        // ms have passed since callResumeTime, so a reconnect right after a resume
                        // does not load everything twice.
                        if (System.currentTimeMillis() - callResumeTime > 5000) {
                            this@PerpetualTradeFragment.onResume()
                        }
                        sidebarDialog?.setNoNetLayoutIsShow()
                        setNewNetState(NetTipsView.netNormal)
                    }
                }
            }.also {
                netReceiver.registerObserver(it)
            }
        }
    }

    /**
     * Only the observer is removed here. Nothing happens when there is no activity or no listener
     * was created.
     */
    private fun removeNetListener() {
        activity?.apply {
            netListener?.apply {
                NetStateReceiver.removeRegisterObserver(this)
            }
        }
    }
}
