package com.zenbeto.ngdes.ui.fragment

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.dialogs.ClosePositionDialog
import com.zenbeto.ngdes.dialogs.PlaceAnOrderDialog
import com.zenbeto.ngdes.dialogs.SidebarDialog
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.views.MTabLayout
import com.zenbeto.ngdes.views.TextViewTypeface
import com.zenbeto.ngdes.views.handicapView.HandicapView
import com.zenbeto.ngdes.views.seekBar.MSeekBar

class PerpetualTradeFragment : Fragment(){

    companion object {
        fun instance(): PerpetualTradeFragment {
            return PerpetualTradeFragment()
        }
    }


    private val DEFAULT_BTC_AND_USDT = ""

    var cpDialog: ClosePositionDialog? = null
    var placeAnOrderDialog: PlaceAnOrderDialog? = null

    private lateinit var sidebarInfo: ArrayList<TransformMarketBean>
    private var sidebarDialog: SidebarDialog? = null




    /**
     * 选择市场
     */
    private fun selectMarketClick(){
        // The dialog is built only while the field is null. The close callback resets it to null,
        // so the next click rebuilds it and reloads the market list.
        if(sidebarDialog == null){
            sidebarDialog = SidebarDialog()
            try {
                // 列表为空或不是永续市场时，用默认市场数据重新填充
                val isPerp = sidebarInfo.size > 0 && sidebarInfo[0].marketId!!.contains("PERP")
                if(!isPerp){
                    sidebarInfo.clear()
                    (0 until PriceDecimalsUtil.mapPriceDecimals.size).forEach { _ -> sidebarInfo.add(SocketUtil.marketsInfo.defaultClqBean) }
                }
                sidebarDialog?.setData(sidebarInfo)
            }catch (e:Exception){}
        }
        if(sidebarDialog != null){
            // The first callback runs on close. The second runs on market selection and receives
            // the chosen bean.
            sidebarDialog?.setClickListener({
                sidebarDialog = null
            }, { data, _ ->
                viewModel.orderLeverage = -1
                // This makes the next price update copy the new market's latest close into the
                // limit price field.
                isFirstSetLastPriceEt = true
                data?.let {
                    val marketId = data.marketId
                    if(marketId != null && marketId.contains("PERP")){
                        // Pending handler work for the previous market is dropped before any
                        // market state changes.
                        mHandler?.removeCallbacksAndMessages(null)
                        PriceDecimalsUtil.mapMaxLeverage[marketId]?.let {
                            viewModel.orderLeverageMax = it
                        }

                        // This must run before selectMarketId is reassigned below. Otherwise the
                        // comparison always sees the new id and the order count is never reset.
                        if(GlobalValue.selectMarketId != marketId)
                           GlobalValue.orderNum = "0"
                        // The listener is removed here and re-registered after selectMarketId, the
                        // viewModel and the inputs are reset. Updates therefore never land on
                        // half-cleared state.
                        setSocketListener(false)
                        resetOrdeNum()
                        // Only the "PERP" marker is removed for display, so "XYZPERP" is shown as
                        // "XYZ".
                        requireView().findViewById<TextView>(R.id.perpetual_market_name).text = marketId.replace("PERP", "")
                        GlobalValue.selectMarketId = marketId
                        if(!GlobalValue.isLogin){
                            initLever()
                        }
                        viewModel.clear()
                        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setText("")
                        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).setText("")
                        requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar).setProgress(0)
                        setNoInfo(false)
                        setSocketListener(true)
                        listUpdate()


                        // The countdown is zeroed before fundingRate() starts it again for the new
                        // market.
                        totalCircleSeconds = 0L
                        fundingRate()
                    }
                }
            })
            sidebarDialog?.setNight(GlobalValue.isNight!!)
            sidebarDialog?.show(childFragmentManager,GlobalValue.point.x)
            // The list is requested on every click, including when an existing dialog is reused.
            getHomeList()
        }
    }

    /**
     * 改变订单类型时间
     */
    private fun orderTypeLayoutClick(){

        SingleChoiceDialog.newInstance("",
                dataSource,
                object : SingleChoiceDialog.OnSelectedListener{
                    override fun selected(position: Int) {
                        // Index 0 is the first entry in dataSource. It also refills the price
                        // field with the latest close.
                        if(position == 0){
                            isFirstSetLastPriceEt = true
                            updataLastPriceEtText()
                        }
                        // Only index 0 sets orderType to true. Every other index sets it to false.
                        viewModel.orderType = position == 0
                    }
                }).show(childFragmentManager)
    }

    /**
     * 设置完杠杆之后 更改主界面UI显示
     */
    private fun setOrderLever(){
        // -1 shows as "--". Any other value shows with an X suffix, so 20 becomes "20X".
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_order_leverage_num)?.setText(if(viewModel.orderLever == -1) "--" else "${viewModel.orderLever}X")
    }


    /**
     * 修改tab选中的颜色
     */
    private fun initSinkColor(){
        requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)?.changeColor()
    }


    fun setBuyOrSell(){
        if(viewModel.orderDirection_2){
            var thumb_drawable: Int
            var progress_drawable: Int
            var color: Int
            var color_2: Int
            var textColor: Int
            if(GlobalValue.isNight!!){
                thumb_drawable = R.mipmap.thumb_drawable_green_night
                progress_drawable = R.mipmap.seek_bar_selector_marks_green_night
                color = R.color.colorGreen
                color_2 = R.color.line_ebeef5_night
                textColor = Color.parseColor("#887D8BA8")
            }else{
                thumb_drawable = R.mipmap.thumb_drawable_green
                progress_drawable = R.mipmap.seek_bar_selector_marks_green
                color = R.color.colorGreen
                color_2 = R.color.line_ebeef5
                textColor = Color.parseColor("#99000000")
            }
            requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)!!
                    .changeColor(thumb_drawable,
                            progress_drawable,
                            color,
                            color_2,
                            textColor)

            requireView().findViewById<ImageView>(R.id.perpetual_order_icon_and_iv)?.setBackgroundResource(R.mipmap.icon_and_green)
            if (GlobalValue.isLogin) {
                requireView().findViewById<Button>(R.id.perpetual_order_btn)!!.setBackgroundResource(R.mipmap.btn_background_green)
                requireView().findViewById<Button>(R.id.perpetual_order_btn).setText(getString(R.string.label_buy_open_in))
            }
            // 0 records the buy/open direction in global state for other screens.
            GlobalValue.tradePosition = 0
        }else{
            var thumb_drawable: Int
            var progress_drawable: Int
            var color: Int
            var color_2: Int
            var textColor: Int
            if(GlobalValue.isNight!!){
                thumb_drawable = R.mipmap.thumb_drawable_red_night
                progress_drawable = R.mipmap.seek_bar_selector_marks_red_night
                color = R.color.color_D75E5E
                color_2 = R.color.line_ebeef5_night
                textColor = Color.parseColor("#887D8BA8")
            }else{
                thumb_drawable = R.mipmap.thumb_drawable_red
                progress_drawable = R.mipmap.seek_bar_selector_marks_red
                color = R.color.color_D75E5E
                color_2 = R.color.line_ebeef5
                textColor = Color.parseColor("#99000000")
            }
            requireView().findViewById<MSeekBar>(R.id.perpetual_order_about_seek_bar)!!
                    .changeColor(thumb_drawable,
                            progress_drawable,
                            color,
                            color_2,
                            textColor)

            requireView().findViewById<ImageView>(R.id.perpetual_order_icon_and_iv)?.setBackgroundResource(R.mipmap.icon_and_red)
            if (GlobalValue.isLogin) {
                requireView().findViewById<Button>(R.id.perpetual_order_btn).setBackgroundResource(R.mipmap.btn_background_red)
                requireView().findViewById<Button>(R.id.perpetual_order_btn).setText(getString(R.string.label_sell_open_out))
            }
            // 1 records the sell/open direction.
            GlobalValue.tradePosition = 1
        }
        // Changing direction always clears both stop profit and stop loss inputs, whichever branch
        // ran.
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setText("")
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).setText("")
        setBuyAndSellState(viewModel.orderDirection_2)
        setBuyAndSellIsClick(true)
    }

    /**
     * 设置最大 最小 成交价
     */
    private fun setItemInfo(){
        setBuyMaxPrice()
        setSellMinPrice()
        setClose()
        setFirePrice()

        // Each of close, indexPrice and colorShow falls back to "--" separately while it still
        // equals DEFAULT_PRICE.
        requireView().findViewById<HandicapView>(R.id.new_handicapview)?.setCloseAndFirePrice(
                if(viewModel.close == viewModel.DEFAULT_PRICE) "--" else viewModel.close
                , if(viewModel.indexPrice == viewModel.DEFAULT_PRICE) "--" else viewModel.indexPrice
                , if(viewModel.colorShow == viewModel.DEFAULT_PRICE) "--" else viewModel.colorShow)
        updataLastPriceEtText()
    }

    private var isFirstSetLastPriceEt = false

    private fun updataLastPriceEtText(){

        // The flag is cleared only once close differs from "--". Until a real price arrives, every
        // update keeps overwriting the limit price field.
        if(isFirstSetLastPriceEt){
            if (viewModel.orderType_2) {
                viewModel.placeOrderPrice = viewModel.close
                if(viewModel.placeOrderPrice != "--"){
                    isFirstSetLastPriceEt = false
                }
                lastPriceEtSetText(viewModel.placeOrderPrice)
            }
        }
    }

    /**
     * 设置可用余额
     */
    private fun setAvailableChanged(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_clear_currency)?.setText(if(viewModel.available == viewModel.DEFAULT_PRICE) "--" else "${viewModel.available}")
    }

    /**
     * 设置标记价格
     */
    private fun setFirePrice(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_stamp_price).setText(if(viewModel.firePrice == viewModel.DEFAULT_PRICE) "--" else viewModel.firePrice)
    }

    /**
     * 设置现价
     */
    private fun setClose(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_market_price).setText(if(viewModel.close == viewModel.DEFAULT_PRICE) "--" else viewModel.close)
    }

    /**
     * 设置可卖最小价格
     */
    private fun setSellMinPrice(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_sell_min_price).setText(if(viewModel.lowerLimitPrice == viewModel.DEFAULT_PRICE) "--" else viewModel.lowerLimitPrice)
    }

    /**
     * 设置可买最大价格
     */
    private fun setBuyMaxPrice(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_trade_buy_max_price).setText(if(viewModel.uperLimitPirce == viewModel.DEFAULT_PRICE) "--" else viewModel.uperLimitPirce)
    }

    private fun setBtcAndUsdtChanged(){
        // Unless btc is still the default, the result reads "≈" + btc formatted to btcAccuracy
        // decimals + getBiName() + "(" + usdt + "USDT)".
        val textStr = if(viewModel.btc == viewModel.DEFAULT_PRICE) DEFAULT_BTC_AND_USDT else "≈" + (formatDecimalNoComma(viewModel.btc, viewModel.btcAccuracy))+getBiName()+"(" + viewModel.usdt  + "USDT)"
        // The view is written only when the text changes. The commission cost below is refreshed
        // on every call.
        if(textStr != viewModel.orderAboutProfit){
            viewModel.orderAboutProfit = textStr
            requireView().findViewById<TextView>(R.id.perpetual_order_about_profit).setText(viewModel.orderAboutProfit)
        }

        commissionCostSetText(viewModel.commissionCost)
    }

    /**
     * 显示订单类型
     */
    private fun setOrderTypeChanged(){
        if(viewModel.orderType_2){
            lastPriceEtSetText(if(viewModel.orderDirection_2)viewModel.bidPrice else viewModel.askPrice)
            requireView().findViewById<TextView>(R.id.perpetual_lastPrice_company)!!.visibility = View.VISIBLE
        }else{
            lastPriceEtSetText(DEFAULT_LASTPRICE_MARKET)
            requireView().findViewById<TextView>(R.id.perpetual_lastPrice_company)!!.visibility = View.GONE
        }
        requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).isEnabled = viewModel.orderType_2
        // Index 0 of dataSource is the label for orderType_2 being true, and index 1 is the label
        // for false.
        requireView().findViewById<EditText>(R.id.perpetual_order_type_name).setText(dataSource[if(viewModel.orderType_2)0 else 1])
    }

    private fun setOrderNumChanged(){
        requireView().findViewById<TextViewTypeface>(R.id.perpetual_may_order_num).setText(if(viewModel.orderNum == viewModel.DEFAULT_PRICE) "--" else viewModel.orderNum + " "+getString(R.string.label_sheet))
    }


    /**
     * 获取所有的信息并刷新
     */
    private fun listUpdate() {
        // Open close-position and order dialogs are dismissed first, because the data reloaded
        // below replaces what they were built from.
        cpDialog?.dismiss()
        placeAnOrderDialog?.dismiss()
        getAsset() //获取资产
        getCurrentPositionData() //持仓
        getCurrentOrderData()
        getStopProfitAndStopLossData()//获取当前交易者自定义的止盈止损
    }

    // 重置数量
    private fun resetOrdeNum(){
        orderNumSetText("")
    }

    /**
     * 清除持仓UI
     */
    private fun clearPositionDataUpdata() {
        positionInfo.clearData()
    }

    private var totalCircleSeconds = 0L
    private var mHandler: Handler? = null
}
