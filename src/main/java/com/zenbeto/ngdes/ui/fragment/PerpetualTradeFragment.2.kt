package com.zenbeto.ngdes.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.ui.activity.CalculatorActivity
import com.zenbeto.ngdes.ui.activity.LoginActivity
import com.zenbeto.ngdes.ui.activity.NetworkSwitchActivity
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import com.zenbeto.ngdes.ui.activity.SettingActivity
import com.zenbeto.ngdes.utils.IntentUtils
import com.zenbeto.ngdes.utils.PriceTextWatcheTool
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.MTabLayout
import com.zenbeto.ngdes.views.NetTipsView
import com.zenbeto.ngdes.views.PerpetualTradeScrollView

class PerpetualTradeFragment : Fragment() {

    /**
     * Last scroll offset chosen by a field tap; showSoftInput restores it. Starts at 0, the top,
     * until a field is tapped.
     */
    private var mUpScrollY = 0

    private var singleChoiceDialog: SingleChoiceDialog? = null


    companion object {
        fun instance() = PerpetualTradeFragment()

    }

    fun clearTab(){
        var tab = requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout)
        tab?.let {
            // Both tab counters are zeroed before updateWidget reads them back, so the badges
            // reposition for zero.
            it.setTabTextTwoNum(0)
            it.setTabTextThreeNum(0)
            it.updataWidgetXAndY(it.getTabTextTwoNum(),it.getTabTextThreeNum())
        }
        var fList = getFragments()
        try{
            // Child lists are emptied only when exactly three child fragments exist; a failed cast
            // is swallowed and leaves the remaining lists as they were.
            if (fList.size==3){
                (fList[0] as MyPositionFragment).marketFullCall(ArrayList())
                (fList[1] as CurrentOrderFragment).setData(ArrayList())
                (fList[2] as StopProfitAndStopLossFragment).setData(ArrayList())
            }
        }catch (e:Exception){}
    }

    private fun setNetWeakListener(){
        // Listeners are keyed by this fragment's hashCode, so a repeat registration from the same
        // instance uses the same key.
        SocketUtil.setNetWeakListener(hashCode().toString()){
            setNewNetState(NetTipsView.netWeak)
        }

        SocketUtil.setNetNormalListener(hashCode().toString()){
            setNewNetState(NetTipsView.netNormal)
        }
        // Applies the current state at once instead of waiting for a socket callback.
        setNewNetState(if (GlobalValue.isNetAvailable) NetTipsView.netNormal else NetTipsView.netNot)
    }

    private fun setNewNetState(netState:Int){
        var netTipsView = requireView().findViewById<NetTipsView>(R.id.net_tips_view_ntv)
        netTipsView?.let {
            it.setNewNetState(netState,{
                var mainActivity = activity as NewMainActivity
                mainActivity.goToActivity(NetworkSwitchActivity::class.java)
            }){
                // Does nothing when the fragment is no longer attached; otherwise reloads default
                // data and dismisses the progress indicator in the callback.
                activity?.let{
                    var mainActivity = it as NewMainActivity
                    setDefaultDataHandicapview {
                        mainActivity.progressDismis()
                    }
                }
            }
        }
    }

    private fun progressDialogShow() {
        progressShow()
    }

    private fun progressDialogDismis() {
        progressDismis()
    }

    private fun progressShow(){
        // The host must be NewMainActivity; the cast throws otherwise or when detached.
        var act = getActivity() as NewMainActivity
        act.progressShow()

    }
    private fun progressDismis(){
        var act = getActivity() as NewMainActivity
        act.progressDismis()
    }

    private fun init() {

        var tvs = requireView().findViewById<EditText>(R.id.perpetual_order_type_name)
        // The order type field is display only; the type comes from
        // GlobalValue.isTransactionMarket.
        tvs.isEnabled = false
        requireView().findViewById<EditText>(R.id.perpetual_order_type_name).clearFocus()
        viewModel.setOrderType(GlobalValue.isTransactionMarket)

        var t= requireView().findViewById<TextView>(R.id.perpetual_market_name)
        t?.let {
            // Every "PERP" in the market id is removed, e.g. "BTCPERP" shows as "BTC".
            it.text = GlobalValue.selectMarketId.replace("PERP","")
            var tp = it.getPaint()
            tp.isFakeBoldText = true
        }
    }

    fun recyclerViewReset(){
        var fList = getFragments()
        // With fewer than three children, indexing throws and is swallowed, so the remaining
        // resets are skipped.
        if (fList!=null){
            try{
                (fList[0] as MyPositionFragment).reset()
                (fList[1] as CurrentOrderFragment).reset()
                (fList[2] as StopProfitAndStopLossFragment).reset()
            }catch (e:Exception){}
        }

    }

    internal fun setBuyAndSellIsClick(state:Boolean) {
        var bb2 = requireView().findViewById<Button>(R.id.perpetual_order_direction_buy)
        bb2.isEnabled = state
        var bb = requireView().findViewById<Button>(R.id.perpetual_order_direction_sell)
        bb.isEnabled = state

    }
    /**
     * Keeps exactly one of buy and sell selected: true selects buy, false selects sell.
     */
    private fun setBuyAndSellState(state: Boolean) {
        var bb2 = requireView().findViewById<Button>(R.id.perpetual_order_direction_buy)
        bb2.isSelected = state
        var bb = requireView().findViewById<Button>(R.id.perpetual_order_direction_sell)
        bb.isSelected = !state
    }

    private fun initWidgetListener() {
        requireView().findViewById<Button>(R.id.perpetual_order_type_btn).onTap {
            orderTypeLayoutClick()
        }
        requireView().findViewById<LinearLayout>(R.id.perpetual_select_market).onTap {
            selectMarketClick()
        }


        requireView().findViewById<LinearLayout>(R.id.perpetual_trade_no_login_layout).onTap {
            requireView().findViewById<LinearLayout>(R.id.perpetual_trade_no_login_layout)?.let {
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            }

        }

        requireView().findViewById<LinearLayout>(R.id.perpetual_available_layout).onTap {
            toTransfer()
        }
        requireView().findViewById<LinearLayout>(R.id.perpetual_top_calculator).onTap {
            showSingleChoiceDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.perpetual_top_k_line).onTap {
            requireView().findViewById<LinearLayout>(R.id.perpetual_top_k_line)?.let {
                IntentUtils.toKLineActivity(this, GlobalValue.selectMarketId){
                    openMarketSoc()
                }
            }
        }

        onClick(requireView().findViewById<Button>(R.id.perpetual_order_direction_buy)) {
            // Direction selection is set before submitting, so anything reading the buttons'
            // selected state during submit sees this side.
            setBuyAndSellState(true)
            perpetualOrderSubmit()
        }

        onClick(requireView().findViewById<Button>(R.id.perpetual_order_direction_sell)) {
            setBuyAndSellState(false)
            perpetualOrderSubmit()
        }

        requireView().findViewById<LinearLayout>(R.id.perpetual_to_instrument_account).onTap {
        }
        requireView().findViewById<Button>(R.id.perpetual_order_btn).onTap {
            requireView().findViewById<Button>(R.id.perpetual_order_btn)?.let {
                // The first opening of a position goes through the leverage dialog instead of
                // submitting directly.
                if (viewModel.isFirstOpenPosition()) {
                    leverageDialog()
                } else {
                    perpetualOrderSubmit()
                }
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.perpetual_order_leverage_layout).onTap {
            requireView().findViewById<RelativeLayout>(R.id.perpetual_order_leverage_layout)?.let {
                // Only reacts once the leverage view has a tag set; before that, tapping the
                // layout does nothing.
                if (requireView().findViewById<View>(R.id.perpetual_order_leverage).tag != null)

                    setLeverageRlBackground(requireView().findViewById<View>(R.id.perpetual_order_leverage))
            }
        }

        setPerpetualLastPriceEtListener()
        setPerpetualOrderNumEtListener()
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).addTextChangedListener(
            PriceTextWatcheTool(requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et)))
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).addTextChangedListener(
            PriceTextWatcheTool(requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et)))
        requireView().findViewById<LinearLayout>(R.id.perpetual_order_stop_profit_stop_loss_tips_layout).onTap {
            stopProfitStopLossTips()
        }
        requireView().findViewById<EditText>(R.id.perpetual_lastPrice_et).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Waits 300 ms after focus before asking for the keyboard; the view is looked
                    // up again when the delay ends.
                    Handler().postDelayed({
                        showSoftInput(requireView().findViewById(R.id.perpetual_lastPrice_et))
                    },300)
                }
            }

        requireView().findViewById<EditText>(R.id.perpetual_order_num_et).onTap {
            requireView().findViewById<EditText>(R.id.perpetual_order_num_et)?.let {
                val x = it.x.toInt()
                val y = it.y.toInt()
                requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout)?.smoothScrollTo(x, y)
                // Saved so that showSoftInput can restore this scroll position before the keyboard
                // appears.
                mUpScrollY = y
            }

        }

        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).onTap {
            requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et)?.let {
                val x = it.x.toInt()
                // Scrolls to the field's top minus the height_dp_80 dimension, so the field sits
                // that far below the top of the scroll view, unlike the order number field, which
                // scrolls to its exact top.
                val y = it.y.toInt() - resources.getDimensionPixelSize(R.dimen.height_dp_80)
                requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout)?.smoothScrollTo(x, y)
                mUpScrollY = y
            }
        }
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).onTap {
            requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et)?.let {
                val x = it.x.toInt()
                val y = it.y.toInt() - resources.getDimensionPixelSize(R.dimen.height_dp_80)
                requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout)?.smoothScrollTo(x, y)
                mUpScrollY = y
            }

        }

        //这里解决edittext获取焦点颜色问题

        requireView().findViewById<EditText>(R.id.perpetual_order_num_et).onFocusChangeListener =
            MOnFocusChangeListener(requireView().findViewById<LinearLayout>(R.id.perpetual_order_num_layout))

        // The stop profit and stop loss fields colour their own background, while the order number
        // field colours its enclosing layout.
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).onFocusChangeListener =
            MOnFocusChangeListener(requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et))

        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).onFocusChangeListener =
            MOnFocusChangeListener(requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et))

        //阻止stop profit stop loss 输入框获取焦点 隐藏键盘
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_profit_et).setFocusable(false)
        // showSoftInput turns focusability back on for whichever field it is given.
        requireView().findViewById<EditText>(R.id.perpetual_order_stop_loss_et).setFocusable(false)
        requireView().findViewById<EditText>(R.id.perpetual_order_num_et).setFocusable(false)

    }

    class MOnFocusChangeListener(val layout:View):View.OnFocusChangeListener{
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            layout.setBackgroundResource(if (hasFocus)R.drawable.background_line_blue else R.drawable.background_edit_grey)

        }

    }

    private fun showSingleChoiceDialog() {
        var list = ArrayList<String>()
        list.add(resources.getString(R.string.label_personal_settinge))
        list.add(resources.getString(R.string.label_calculator))
        singleChoiceDialog = SingleChoiceDialog.newInstance("", list, object: SingleChoiceDialog.OnSelectedListener{
            override fun onConfirm(content: String, id: Int) {
                // Index 0 opens settings; every other index opens the calculator.
                when(id){
                    0 -> {
                        startActivity(Intent(requireContext(), SettingActivity::class.java))
                    }
                    else -> {
                        startActivity(Intent(requireContext(), CalculatorActivity::class.java))
                    }
                }
            }

            override fun onCancel() {

            }
        })

        // Dropping the reference on dismiss lets the next tap build a fresh dialog.
        singleChoiceDialog?.setDismisCall{
            singleChoiceDialog = null
        }
        var fm = childFragmentManager
        // Shown through the child fragment manager so the dialog is tied to this fragment.
        singleChoiceDialog?.show(fm)
    }

    /**
     * Scrolls back to the offset saved by the last field tap before focusing, so the field stays
     * where that tap placed it. Focusable in touch mode is turned on here because the fields start
     * unfocusable, and in touch mode requestFocus fails without it.
     */
    internal fun showSoftInput(editText: EditText) {
        requireView().findViewById<PerpetualTradeScrollView>(R.id.scroller_layout).scrollY = mUpScrollY
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()

        val imm = context?.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm?.showSoftInput(
            editText,
            InputMethodManager.SHOW_IMPLICIT
        )

    }
}
