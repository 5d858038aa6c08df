package com.zenbeto.ngdes.ui.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.PlaceOrdersReq
import com.zenbeto.ngdes.bean.SposllBean
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.dialogs.ClosePositionDialog
import com.zenbeto.ngdes.dialogs.StopProfitOrLossDialogNew
import com.zenbeto.ngdes.dialogs.StopProfitOrStopLossListDialog
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.ToastUtil

class PerpetualTradeFragment : Fragment() {
    internal var cpDialog: ClosePositionDialog? = null
    private var spolDialog: StopProfitOrLossDialogNew? = null
    private var sposllDialog: StopProfitOrStopLossListDialog? = null

    companion object {
        fun instance() = PerpetualTradeFragment()
    }

    /**
     * 修改强平价格刷新
     */
    private fun updataForceClosePrice(positions: ArrayList<TransformPositionBean>) {
        spolDialog?.let {
            // Refresh only a dialog that is showing, using the first position with the same
            // instrument and direction; an empty price leaves the shown value unchanged.
            if (it.dialog != null && it.dialog!!.isShowing) {
                it.bean?.let { gdb ->
                    positions.filter { noW ->
                        noW.instrumentId == gdb.marketId && noW.direction == gdb.direction
                    }.let { newList ->
                        try {
                            if (newList.isNotEmpty()) {
                                newList[0].forceClosePrice?.let { newP ->
                                    if (newP.isNullOrEmpty().not())
                                        it.setNewForceClosePrice(newP)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 止损设置
     */
    private fun stopLossBtn(tpb: TransformPositionBean) {
        try {
            // The loss quantity is the position cut down to a whole number, minus the quantity
            // already used by loss orders. For example, position "10.7" with 4 used gives "6";
            // with 12 used it gives "-2", which is then raised to "0".
            var lossPosition =
                (tpb.position.toDouble().toInt() - tpb.lossOrderUsedPosition).toString()
            try {
                if (lossPosition.toInt() < 0) {
                    lossPosition = "0"
                }
            } catch (e: Exception) {

            }
            // "--" stays when the market is unknown or has no close price.
            var close = "--"
            try {
                (SocketUtil.marketsInfo.marketMap[tpb.instrumentId] as TransformMarketBean?)?.let {
                    if (it.close != null) close = it.close!!
                }
            } catch (e: Exception) {
            }
            val gdb = StopProfitOrLossDialogNew.StopProfitOrLossBean(
                tpb.instrumentId, true,
                PriceDecimalsUtil.getFormatDecimals(tpb.instrumentId, tpb.openAvgPrice),
                PriceDecimalsUtil.getFormatDecimals(tpb.instrumentId, tpb.forceClosePrice),
                lossPosition, tpb.position.toDouble().toInt().toString(), tpb.direction
            )
            // Arguments are set before show() so the dialog can read the bean when it is created.
            spolDialog = StopProfitOrLossDialogNew().also {
                val bundle = Bundle()
                bundle.putSerializable(StopProfitOrLossDialogNew.STOP_PROFIT_OR_LOSS_BEAN, gdb)
                it.arguments = bundle
                it.setPrice(close)
            }
            // Market-price confirmations send type "2" and price "0"; limit confirmations send
            // type "1" with the entered price. Direction "2" maps to "0", everything else to "1".
            spolDialog?.let {
                it.show(childFragmentManager)
                // 止损设置确认
                it.setOnClickListener({ p, isMarketPrice, v ->
                    spolConfirmClick(
                        tpb.instrumentId, "", p,
                        if (tpb.direction == "2") "0" else "1",
                        if (isMarketPrice) "2" else "1",
                        if (isMarketPrice) "0" else v,
                        "2"
                    )
                }, { spolDialog = null })
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 一键平仓
     */
    private fun closePositionBtn(gppqr: TransformPositionBean) {
        try {
            //数量为 0 不可平仓
            val sellPosition = gppqr.eveningUp.toDouble().toInt()
            // eveningUp is cut down to a whole number, so "0.9" also counts as zero and no close
            // dialog opens.
            if (sellPosition == 0) {
                ToastUtil.showMessage(R.string.tips_close_position_zero)
                return
            }

            val mb = SocketUtil.marketsInfo.marketMap[gppqr.instrumentId] as TransformMarketBean?
            val close = mb?.close ?: "--"

            // Only direction "3" is short; every other value closes as long, sending order
            // direction "4" for short and "1" otherwise.
            val isShort = gppqr.direction == "3"
            val positionBean = ClosePositionDialog.ClosePositionBean(
                isShort, gppqr.instrumentId,
                PriceDecimalsUtil.getFormatDecimals(gppqr.instrumentId, gppqr.openAvgPrice),
                gppqr.position.toDouble().toInt().toString(), sellPosition.toString(), close
            )
            cpDialog = ClosePositionDialog().also {
                val bundle = Bundle()
                bundle.putSerializable(ClosePositionDialog.CLOSE_POSITION_BEAN, positionBean)
                it.arguments = bundle
            }
            // The floating P/L is set before show() and again from the first fragment check, but
            // only while that fragment is added.
            cpDialog?.setNewFloatingPL(gppqr.floatingPL)
            cpDialog?.let {
                checkFragments(0) { fragment ->
                    if (fragment.isAdded) it.setNewFloatingPL(gppqr.floatingPL)
                }
                it.show(childFragmentManager)
                /** 仓位点击事件 */
                it.setOnClickListener({ vo1, vo2, priceNum ->
                    val data = PlaceOrdersReq(
                        marketId = gppqr.instrumentId,
                        bizType = "2",
                        closeType = "1",
                        direction = if (isShort) "4" else "1",
                        volume = if (vo1) "0" else sellPosition.toString(),
                        type = if (vo2) "2" else "1",
                        price = priceNum, leverage = gppqr.lever, bizTypeCopy = "2"
                    )
                    viewModel.orderInsert(data) { success, result ->
                        it.dismiss()
                        if (success) {
                            ToastUtil.showMessage(result)
                        } else {
                            // The first matching "heya-" code picks the message, checked in the
                            // order listed; an unmatched result is shown as it came back.
                            val err = with(result) {
                                when {
                                    contains("heya-0") -> getString(R.string.errorMessageSomethingWrong)
                                    contains("heya-1") -> getString(R.string.errorMessageNoTradingRights)
                                    contains("heya-2") -> getString(R.string.errorMessageNoLiquidationRights)
                                    contains("heya-3") -> getString(R.string.closePositionTip1)
                                    else -> result
                                }
                            }
                            ToastUtil.showMessage(err)
                        }
                        // The reference is cleared after every response, success or failure, so
                        // the next close builds a new dialog.
                        cpDialog = null
                    }
                }, {
                    cpDialog?.dismiss()
                    cpDialog = null
                })
            }
        } catch (e: Exception) {
            // Any failure while building the dialog ends in the generic error message.
            ToastUtil.showMessage(R.string.errorMessageSomethingWrong)
        }
    }

    /**
     * 调节杠杆倍数
     */
    private fun itemOrderLeverageClick(tpb: TransformPositionBean) {
        try {
            // Leverage cannot change while any current order exists for this instrument.
            if (currentOrderInfo.currentOrderList.any { it.instrumentId == tpb.instrumentId }) {
                ToastUtil.showMessage(getString(R.string.tips_have_order_not_close))
            } else {
                val lever = tpb.lever
                val orderLeverageMax =
                    PriceDecimalsUtil.mapMaxLeverage[tpb.instrumentId] ?: viewModel.orderLeverageMax
                orderLeverageLayoutClick(true, tpb.instrumentId, orderLeverageMax, lever.toInt())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 止盈止损
     */
    private fun sposllAddClick(tpb: TransformPositionBean, isStopProfit: Boolean) {
        // The list dialog is dismissed so the add dialog does not open on top of it.
        sposllDialog?.dismiss()
        if (isStopProfit) stopPriceBtn(tpb) else stopLossBtn(tpb)
    }

    /**
     * 止盈设置
     */
    private fun itemStopProfitSeting(
        tpb: TransformPositionBean,
        stopOrderResp: ArrayList<SposllBean>
    ) {
        sposllDialog = StopProfitOrStopLossListDialog.newInstance(
            true,
            tpb.instrumentId, stopOrderResp
        ).also {
            it.show(childFragmentManager)
            it.setOnClickListener({
                sposllAddClick(tpb, true)
            }, {
                // "1" cancels all stop-profit orders for this position; the loss list passes "2".
                sposllCancelAll(tpb.instrumentId, tpb.direction, "1")
            }, { itemBean ->
                sposllItemCancel(itemBean, false)
            }) { sposllDialog = null }
        }
    }

    /**
     * 止损列表
     */
    private fun itemStopLossSeting(
        tpb: TransformPositionBean,
        stopOrderResp: ArrayList<SposllBean>
    ) {
        sposllDialog = StopProfitOrStopLossListDialog.newInstance(
            false,
            tpb.instrumentId, stopOrderResp
        ).also {
            it.show(childFragmentManager)
            it.setOnClickListener({
                sposllAddClick(tpb, false)
            }, {
                sposllCancelAll(tpb.instrumentId, tpb.direction, "2")
            }, { itemBean ->
                sposllItemCancel(itemBean, true)
            }) { sposllDialog = null }
        }
    }

    /**
     * socket订阅
     */
    private fun setSocketListener(isSet: Boolean) {
        if (isSet) {
            val list = ArrayList<SocketUtil.Info>()
            subscribeSidebarInfo(list)
            subscribeEntrustInfo(list)
            // Order, asset and position channels need a session, so guests get only sidebar and
            // entrust data.
            if (GlobalValue.isLogin) {
                subscribeStopOrderInfo(list)
                subscribeAssetInfoInfo(list)
                subscribeMyPositionData(list)
                subscribeCurrentOrderData(list)
            }
            // All channels go out in one subscribe call.
            SocketUtil.subscribe(list)

            perpetualTradeViewModel.getEntrust { askListList, bidListList ->
                entrustInfo.add(askListList, bidListList)
            }
        } else {
            // Unsubscribing alone is not enough; every observer below must also be released.
            SocketUtil.unSubscribe(
                SocketUtil.PERPETUAL_TAG, SocketUtil.POSITION,
                SocketUtil.MARKETS, SocketUtil.ENTRUST, SocketUtil.ASSET,
                SocketUtil.ORDER
            )
            entrustInfo.unObserve()
            assetInfo.unObserve()
            positionInfo.unObserve()
            currentOrderInfo.unObserve()
            stopOrderInfo.unObserve()
            fundingRate.unObserve()
            SocketUtil.marketsInfo.unObserve()
        }
    }
}
