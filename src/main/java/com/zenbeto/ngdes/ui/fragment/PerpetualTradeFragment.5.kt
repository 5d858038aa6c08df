package com.zenbeto.ngdes.ui.fragment

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.SposllBean
import com.zenbeto.ngdes.bean.TransformCurrentOrderBean
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.dialogs.PlaceAnOrderDialog
import com.zenbeto.ngdes.dialogs.StopProfitOrLossDialogNew
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.ToastUtil
import com.ourbit.market.v3.proto.MarketProto
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import timber.log.Timber

class PerpetualTradeFragment : Fragment() {

    companion object {

        fun instance(): PerpetualTradeFragment {
            return PerpetualTradeFragment()
        }
    }

    private fun getCurrentOrderData() {
        if (GlobalValue.isLogin()) {
            perpetualTradeViewModel.realOrders(GlobalValue.selectMarketId)
        }
    }

    private fun revokeOrder(tcob: TransformCurrentOrderBean) {
        perpetualTradeViewModel.cancelOrder(tcob.orderId)
    }
    private var placeAnOrderDialog: PlaceAnOrderDialog? = null

    private fun getHomeList() {
        perpetualTradeViewModel.getHomeList { }
    }


    private fun cancelAllOrder() {
        perpetualTradeViewModel.cancelAllOrder()
    }


    private fun stopProfitAndStopLossRevokeOrder(nptvmo: MarketProto.StopOrder) {
        // A triggerOrderType of 2 is passed as the same flag that sposllItemCancel passes as
        // isCancelLoss.
        perpetualTradeViewModel.stopProfitAndStopLossRevokeOrder(nptvmo.id.toString(), nptvmo.triggerOrderType == 2)
    }

    private fun cancelAllPlanOrder() {
        perpetualTradeViewModel.cancelAllPlanOrder()
    }


    private fun sposllCancelAll(instrumentId: String, posiDirection: String, triggerOrderType: String) {
        perpetualTradeViewModel.sposllCancelAll(instrumentId, posiDirection, triggerOrderType)
    }

    private fun sposllItemCancel(bean: SposllBean, isCancelLoss: Boolean) {
        perpetualTradeViewModel.stopProfitAndStopLossRevokeOrder(bean.id.toString(), isCancelLoss)
    }

    private fun getStopOrdersByInstrument(bean: TransformPositionBean, triggerOrderType: String) {
        perpetualTradeViewModel.getStopOrdersByInstrument(bean, bean.instrumentId, bean.direction, triggerOrderType)
    }

    private fun getStopProfitAndStopLossData() {
        if (GlobalValue.isLogin()) {
            try {
                // A failure in checkFragments is swallowed so the stop-order data is still
                // requested.
                checkFragments(2) { }
            } catch (e: Exception) {
            }
            perpetualTradeViewModel.getStopProfitAndStopLossData()
        }
    }

    private fun spolConfirmClick(
        instrumentId: String,
        stopProfitPrice: String,
        stopLossPrice: String,
        direction: String,
        triggerType: String,
        triggerVolume: String,
        triggerOrderType: String
    ) {
        perpetualTradeViewModel.applyStopOrder(
            instrumentId,
            stopProfitPrice,
            stopLossPrice,
            direction,
            triggerType,
            triggerVolume,
            triggerOrderType
        )
    }
    fun cpConfirmClick(
        instrumentId: String,
        direction: String,
        limitPrice: String,
        orderPriceType: String,
        newAverage: String
    ) {
        // This path passes "1" and empty stop prices, while placeAnOrderCallBack passes "0" with
        // the entered stop prices.
        perpetualTradeViewModel.sendPerpetualOrder(
            instrumentId,
            direction,
            limitPrice,
            orderPriceType,
            newAverage,
            "1",
            "",
            ""
        )
    }

    private fun closeAPositionAll() {
        perpetualTradeViewModel.closeAPositionAll()
    }


    fun orderBtnClick() {

        try {

            val price = view!!.findViewById<EditText>(R.id.perpetual_lastPrice_et).text.toString().trim()
            if (price == "--" || price.isEmpty()) {
                ToastUtil.showMessage(R.string.please_enter_the_price)
                return
            }
            var num = view!!.findViewById<EditText>(R.id.perpetual_order_num_et).text.toString().trim()
            if (num.isEmpty()) {
                // 应输入一个金额
                ToastUtil.showMessage(R.string.tips_order_num)
                return
            }
            // A non-numeric quantity throws here. The outer catch then ends the click with no
            // message.
            if (num.toLong() > viewModel.formatOrderNum) {
                // 最多可开多少张
                ToastUtil.showMessage(R.string.tips_can_not_order)
                return
            }

            val stopProfit = view!!.findViewById<EditText>(R.id.perpetual_order_stop_profit_et).text.toString().trim()
            val stopLoss = view!!.findViewById<EditText>(R.id.perpetual_order_stop_loss_et).text.toString().trim()

            // check stop profit stop loss
            viewModel.checkOrderStopProfitOrLoss(price, stopProfit, stopLoss) {
                // Parsing and re-printing drops leading zeros, e.g. "007" becomes "7", so the
                // estimate and the dialog get the same normalized volume.
                num = num.toInt().toString()
                val direction: String = if (viewModel.orderDirection_2) {
                    "2"
                } else {
                    "3"
                }

                var tpb: TransformPositionBean? = null
                try {
                    // The key is the market id with the direction code appended, e.g. id "10" with
                    // orderDirection_2 set gives "102". A missing key makes !! throw, which leaves
                    // tpb null, so the order is treated as opening with no existing position.
                    tpb = positionInfo.positionList[positionInfo.maps[GlobalValue.selectMarketId + direction]!!]
                } catch (e: Exception) {

                }
                val isHavePosition = tpb != null

                val positionImg: String
                val openAvgPrice: String
                if (tpb != null) {
                    positionImg = tpb!!.position
                    openAvgPrice = tpb!!.openAvgPrice
                } else {
                    // With no position, zeros go into the liquidation estimate as the existing
                    // volume and average price.
                    positionImg = "0"
                    openAvgPrice = "0"
                }
                val pri: String
                // When orderType_2 is set the typed price is used. Otherwise the view model's
                // price feeds the estimate and the dialog.
                if (viewModel.orderType_2) {
                    pri = price
                } else {
                    pri = viewModel.price
                }
                // estimated liquidation price
                val forceClosePrice = viewModel.getEstimateClosePrice(
                    isHavePosition,
                    pri,
                    openAvgPrice,
                    positionImg,
                    num
                )

                val data = viewModel.getPlaceAnOrderDialogData(
                    instrumentId = GlobalValue.selectMarketId,
                    profitPrice = stopProfit,
                    lossPrice = stopLoss,
                    price = pri,
                    name = view!!.findViewById<TextView>(R.id.perpetual_market_name).text.toString().trim(),
                    orderVolume = num,
                    contractValue = PriceDecimalsUtil.contractValueMap[GlobalValue.selectMarketId]!!.toString().toDouble(),
                    forceClosePrice = forceClosePrice
                )


                val showSecondaryConfirmationOrder2 =
                    GlobalValue.loginBean?.clientId?.takeIf { it.isNotEmpty() }?.let {
                        Preferences.getPreferences(it)
                    }
                // With no client id or no stored preferences, the confirmation dialog is always
                // shown.
                if (showSecondaryConfirmationOrder2 == null) {
                    val preferencesBean = viewModel.close
                    showSecondaryConfirmationOrder(
                        true,
                        data,
                        isHavePosition,
                        preferencesBean,
                        pri,
                        num,
                        stopProfit,
                        stopLoss
                    )
                } else {
                    showSecondaryConfirmationOrder(
                        showSecondaryConfirmationOrder2.order,
                        data,
                        isHavePosition,
                        viewModel.close,
                        pri,
                        num,
                        stopProfit,
                        stopLoss
                    )
                }

            }

        } catch (e: Exception) {
            Timber.d("")
        }

    }

    /**
     * 显示二次确认订单对话框
     *
     * @param isShowDialog true：显示，false：不显示
     */
    private fun showSecondaryConfirmationOrder(
        isShowDialog: Boolean,
        data: PlaceAnOrderDialog.PlaceAnOrderDialogData,
        isHavePosition: Boolean,
        close: String,
        etPrice: String,
        num: String,
        stopProfit: String,
        stopLoss: String
    ) {
        if (isShowDialog) {
            val dialog = PlaceAnOrderDialog.newInstance(data, isHavePosition)
            placeAnOrderDialog = dialog
            dialog.setOnClickListener({
                placeAnOrderDialog = null
            }, { profit, loss, isToggle ->
                placeAnOrderCallBack(etPrice, num, profit, loss)
                val clientId = GlobalValue.loginBean?.clientId
                if (!clientId.isNullOrEmpty()) {
                    val showSecondaryConfirmationOrder = Preferences.getPreferences(clientId)
                    if (showSecondaryConfirmationOrder != null) {
                        // The dialog's toggle means the confirmation should stop appearing, so the
                        // stored flag is its inverse. It is only written when preferences already
                        // exist for this client.
                        showSecondaryConfirmationOrder.order = !isToggle
                        Preferences.setPreferences(clientId, showSecondaryConfirmationOrder)
                    }
                }
            })
            // A close still equal to DEFAULT_PRICE is a placeholder and is not shown as the market
            // price.
            if (close.isNotEmpty() && close != viewModel.DEFAULT_PRICE) {
                dialog.setMarketPrice(close)
            }
            dialog.show(childFragmentManager)
        } else {
            placeAnOrderCallBack(etPrice, num, stopProfit, stopLoss)
        }
    }

    //下单
    private fun placeAnOrderCallBack(etPrice: String, num: String, stopProfit: String, stopLoss: String) {


        // A null placeAnOrderDialog means no confirmation dialog is open, so progress shows on the
        // fragment. Otherwise it shows inside the dialog, and only while it is visible. The
        // dismiss listener clears the field.
        if (placeAnOrderDialog == null) {
            UIUtil.hideKeyboard(activity, view!!.findViewById<EditText>(R.id.perpetual_order_num_et))
            progressShow()
        } else {
            placeAnOrderDialog?.dialog?.let {
                if (it.isShowing) {
                    placeAnOrderDialog?.progressShow()
                }
            }
        }



        val type: String
        val pri: String
        // Order type "2" sends the typed price. Otherwise type "5" is sent with price "0.0", so a
        // typed price is ignored.
        if (viewModel.orderType_2) {
            pri = etPrice
            type = "2"
        } else {
            pri = "0.0"
            type = "5"
        }
        // These direction codes ("0"/"1") differ from the "2"/"3" codes used to look up positions
        // in orderBtnClick.
        val direction: String = if (viewModel.orderDirection_2) {
            "0"
        } else {
            "1"
        }

        perpetualTradeViewModel.sendPerpetualOrder(
            GlobalValue.selectMarketId,
            direction,
            pri,
            type,
            num,
            "0",
            stopProfit,
            stopLoss,
            true
        )
    }
    private fun stopPriceBtn(tpb: TransformPositionBean) {
        try {
            var position = (tpb.position.toDouble().toInt() - tpb.profitOrderUsedPosition).toString()
            try {
                if (position.toInt() < 0) {
                    position = "0"
                }
            } catch (e: Exception) {
            }
            var lastPrice = "--"
            try {
                val transformMarketBean = (SocketUtil.marketsInfo.marketMap[tpb.instrumentId] as TransformMarketBean?)
                if (transformMarketBean != null) {
                    // If the market is missing from the socket map or has no close, the dialog
                    // gets "--" as its price.
                    lastPrice = transformMarketBean.close ?: lastPrice
                }
            } catch (e: Exception) {

            }
            val bean = StopProfitOrLossDialogNew.StopProfitOrLossBean(
                tpb.instrumentId,
                false,
                PriceDecimalsUtil.getFormatDecimals(tpb.instrumentId, tpb.openAvgPrice),
                PriceDecimalsUtil.getFormatDecimals(tpb.instrumentId, tpb.forceClosePrice),
                position,
                tpb.position.toDouble().toInt().toString(),
                tpb.direction
            )
            val dialog = StopProfitOrLossDialogNew()
            dialog.arguments = Bundle().apply {
                putSerializable(StopProfitOrLossDialogNew.STOP_PROFIT_OR_LOSS_BEAN, bean)
            }
            dialog.setNewForceClosePrice(tpb.forceClosePrice)
            dialog.setPrice(lastPrice)
            spolDialog = dialog
            dialog.show(childFragmentManager)
            dialog.setOnClickListener(
                { price, isMar, volume ->
                    spolConfirmClick(
                        tpb.instrumentId,
                        price,
                        "",
                        if (tpb.direction == "2") "0" else "1",
                        if (isMar) "2" else "1",
                        if (isMar) "0" else volume,
                        "1"
                    )
                }, {
                spolDialog = null
            }
            )
        } catch (e: Exception) {

        }


    }
    private var spolDialog: StopProfitOrLossDialogNew? = null
}
