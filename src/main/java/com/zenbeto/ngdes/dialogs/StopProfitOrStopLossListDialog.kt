/*
 * Shows the open stop-profit or stop-loss orders for one market in a dialog, and passes add,
 * cancel-all and per-item cancel taps to callbacks supplied by the host. newInstance stores the
 * order list as JSON in the arguments, and onActivityCreated decodes it through initData, builds
 * the adapter, wires the buttons and fills the list. The host registers callbacks with
 * setOnClickListener and wraps its own work in progressShow and progressDismis. While progress is
 * showing, checkProgress swaps each button action for a toast. The add button stays disabled once
 * the list holds 10 or more entries.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.StopProfitOrStopLossListAdapter
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.bean.SposllBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.ToastUtil

class StopProfitOrStopLossListDialog : BaseGravityDialogNew() {
    companion object {
        const val TAG_ISSTOPPROFIT = "TAG_ISSTOPPROFIT"
        const val TAG_MARKETID = "TAG_MARKETID"
        const val TAG_STOPORDERRESP = "TAG_STOPORDERRESP"

        fun newInstance(
            isStopProfit: Boolean,
            marketId: String,
            stopOrderResp: ArrayList<SposllBean>,
        ): StopProfitOrStopLossListDialog {
            return StopProfitOrStopLossListDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(TAG_ISSTOPPROFIT, isStopProfit)
                    putString(TAG_MARKETID, marketId)
                    // The list travels as a JSON string, and initData decodes it with a matching
                    // TypeToken.
                    putString(TAG_STOPORDERRESP, Gson().toJson(stopOrderResp))
                }
            }
        }
    }

    private var isStopProfit = false
    private var marketId: String? = null
    private val stopOrderResp = ArrayList<SposllBean>()
    private var adapter: StopProfitOrStopLossListAdapter? = null

    // 添加按钮回调
    private var addClick: (() -> Unit)? = null

    // 取消全部回调
    private var cancelAll: (() -> Unit)? = null

    // 单条取消回调
    private var itemCancel: ((SposllBean) -> Unit)? = null

    // 止盈止损弹窗关闭回调
    private var sposllDismisCall: (() -> Unit)? = null

    /**
     * This is true between progressShow and progressDismis; checkProgress reads it to block taps,
     * and setListData reads it to leave the add button alone.
     */
    private var progressIsShowing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_stop_profit_or_stop_loss_list_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        // The add button starts disabled, and setListData re-enables it once the count is known to
        // be below 10.
        setBtnIsState(false)
        requireView().findViewById<TextView>(R.id.sooslld_title_tv).text =
            getString(
                if (isStopProfit) {
                    R.string.label_stop_profit_list
                } else {
                    R.string.label_stop_loss_list
                },
            )
        // Every "PERP" is removed from the market id for display, so "BTCPERP" becomes "BTC"; a
        // null id sets the text to null.
        requireView().findViewById<TextView>(R.id.sooslld_title_market).text =
            marketId?.replace(
                "PERP",
                "",
            )
        requireView().findViewById<Button>(R.id.sooslld_add_btn).onTap { addClick() }
        // The no-op handler makes the panel take its own taps, so they do not fall through to the
        // views underneath.
        requireView().findViewById<LinearLayout>(R.id.sooslld_root_layout).onTap { }
        requireView().findViewById<TextView>(R.id.sooslld_cancel_all_btn).onTap { cancelAll() }
        requireView().findViewById<TextView>(R.id.sooslld_cancel_btn).onTap { dismiss() }
        // adapter is null when the arguments carried no order list; the list then stays empty and
        // setListData does nothing.
        requireView().findViewById<RecyclerView>(R.id.sooslld_recyclerView).adapter = adapter
        setListData(stopOrderResp)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The host's close callback runs when the fragment is destroyed, and that includes the
        // dismiss done in onPause.
        sposllDismisCall?.invoke()
    }

    override fun onPause() {
        super.onPause()
        dismiss()
    }

    private fun initData() {
        arguments?.let {
            isStopProfit = if (it.containsKey(TAG_ISSTOPPROFIT)) it.getBoolean(TAG_ISSTOPPROFIT) else false
            marketId = it.getString(TAG_MARKETID, "")
            it.getString(TAG_STOPORDERRESP)?.let { json ->
                val list = Gson().fromJson(
                    json,
                    object :
                        TypeToken<ArrayList<SposllBean>>() {}.type,
                ) as ArrayList<SposllBean>
                // The list is cleared before adding, so the field holds exactly the decoded
                // orders; this field is what goes to the adapter below.
                stopOrderResp.clear()
                stopOrderResp.addAll(list)
                adapter = StopProfitOrStopLossListAdapter(stopOrderResp, isStopProfit, ::itemCancel)
            }
        }
    }

    /**
     * Call this only while the view exists, because requireView throws otherwise. The flag is set
     * first, then the animated loading image takes the place of the add button's text and the
     * button is disabled.
     */
    fun progressShow() {
        progressIsShowing = true
        requireView().findViewById<ImageView>(R.id.sooslld_loading_iv)?.let {
            Glide.with(it).load(R.drawable.btn_progress).into(it)
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.sooslld_add_btn)?.let {
            it.setEnabled(false)
        }
        requireView().findViewById<Button>(R.id.sooslld_add_btn)?.let {
            it.text = ""
        }
        setBtnIsState(false)
    }

    /**
     * Undoes progressShow and restores the label, then the 10-entry limit decides the button
     * state. With 10 orders, 10 < 10 is false, so the button ends disabled although it was enabled
     * just above.
     */
    fun progressDismis() {
        requireView().findViewById<ImageView>(R.id.sooslld_loading_iv)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<Button>(R.id.sooslld_add_btn)?.let {
            it.setEnabled(true)
        }
        requireView().findViewById<Button>(R.id.sooslld_add_btn)?.let {
            it.text = getString(R.string.label_add)
        }
        adapter?.let {
            setBtnIsState(it.data.size < 10)
        }
        progressIsShowing = false
    }

    /**
     * isSelected is always set to the opposite of enabled.
     */
    private fun setBtnIsState(isEnabl: Boolean) {
        if (isEnabl) {
            requireView().findViewById<Button>(R.id.sooslld_add_btn)?.let {
                it.setEnabled(true)
            }
            requireView().findViewById<Button>(R.id.sooslld_add_btn)?.let {
                it.isSelected = false
            }
        } else {
            requireView().findViewById<Button>(R.id.sooslld_add_btn)?.let {
                it.setEnabled(false)
            }
            requireView().findViewById<Button>(R.id.sooslld_add_btn)?.let {
                it.isSelected = true
            }
        }
    }

    /**
     * While progress is showing, the action is dropped and a toast appears instead; otherwise the
     * action runs at once.
     */
    private fun checkProgress(foo: () -> Unit) {
        if (progressIsShowing) {
            ToastUtil.showMessage(getString(R.string.tips_progressing))
        } else {
            foo()
        }
    }

    private fun itemCancel(data: SposllBean) {
        checkProgress {
            itemCancel?.invoke(data)
        }
    }

    private fun cancelAll() {
        checkProgress {
            cancelAll?.invoke()
        }
    }

    private fun addClick() {
        checkProgress {
            addClick?.invoke()
        }
    }

    /**
     * Stores the host callbacks; until this is called, the private wrappers invoke nothing because
     * all four fields are null.
     */
    fun setOnClickListener(
        addClick: () -> Unit, // 添加按钮回调
        cancelAll: () -> Unit, // 取消全部回调
        itemCancel: (SposllBean) -> Unit, // 单条取消回调
        sposllDismisCall: () -> Unit, // 止盈止损弹窗关闭回调
    ) {
        this.addClick = addClick
        this.cancelAll = cancelAll
        this.itemCancel = itemCancel
        this.sposllDismisCall = sposllDismisCall
    }

    private fun setListData(listNew: ArrayList<SposllBean>) {
        adapter?.let {
            // count is read before setData, so it reflects the adapter's data as it stood on
            // entry; setData only fills an adapter that was empty.
            val count = it.data.size
            if (count == 0) {
                it.setData(listNew)
            }
            requireView().findViewById<TextView>(R.id.sooslld_tips_tv).text = getString(
                R.string.tips_sposlla_top_tips,
                count.toString(),
                getString(if (it.isStopProfit) R.string.labelTargetProfit else R.string.labelStopLoss),
            )
            // During progress the button is left disabled, and progressDismis applies the same
            // 10-entry check later.
            if (!progressIsShowing) {
                setBtnIsState(count < 10)
            }
        }
    }
}
