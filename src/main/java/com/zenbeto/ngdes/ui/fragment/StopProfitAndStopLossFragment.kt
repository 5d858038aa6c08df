/*
 * Shows stop orders in a RecyclerView, lets the user switch between all orders and only those
 * whose instrumentId matches GlobalValue.selectMarketId, and passes cancel actions to the host
 * through callbacks. The host registers callbacks with setCallBack and pushes orders with setData.
 * setData stores them in listAll and shows the full list or the filtered subset, depending on
 * isShowAll. setLoadingBackground switches among the loading, empty and list layouts. Until
 * setCallBack runs, the nullable callbacks are skipped, so taps on revoke or cancel-all do
 * nothing.
 */
package com.zenbeto.ngdes.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.StopProfitAndStopLossAdapter
import com.zenbeto.ngdes.bean.MarketResponse
import com.zenbeto.ngdes.dialogs.SecondaryConfirmationDialog
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.checkLogin
import com.zenbeto.ngdes.utils.signin
import com.ourbit.market.v3.proto.MarketProto.StopOrder

import timber.log.Timber

class StopProfitAndStopLossFragment : Fragment()
{
    /**
     * Labels for the filter dialog, built in screen and cleared after each choice so they are
     * rebuilt from string resources next time.
     */
    private val dataSource: ArrayList<String> by lazy {
        ArrayList()
    }

    private val sidebarInfo: ArrayList<MarketResponse> by lazy {
        ArrayList()
    }

    /**
     * Every order from the last setData call. Each filter is derived from this list, while the
     * adapter only holds what is currently displayed.
     */
    val listAll = ArrayList<StopOrder>()

    /**
     * True shows every order, false shows only the selected market. setData reads it to keep the
     * current filter across refreshes.
     */
    private var isShowAll = true

    /**
     * Starts empty, and each row's revoke action is routed to entrustItemRevokeBtn and from there
     * to revokeOrder.
     */
    val adapter: StopProfitAndStopLossAdapter by lazy {
        StopProfitAndStopLossAdapter(ArrayList<StopOrder>(), ::entrustItemRevokeBtn)
    }

    private var revokeOrder: ((StopOrder) -> Unit)? = null

    var cancelAllOrder: (() -> Unit)? = null

    /**
     * Passed as the first argument to GlobalValue.checkLogin in the clear-all handler.
     */
    var foo: (() -> Unit)? = null

    /**
     * Inflated with a null root, so no layout params from container are applied to the root view.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = View.inflate(context, R.layout.fragment_stop_profit_and_stoploss, null)

    /**
     * Stores the host's handlers. Callers must set them before the user can tap revoke or
     * cancel-all for those actions to run.
     */
    fun setCallBack(revokeOrder: (StopOrder) -> Unit, cancelAllOrder: () -> Unit, foo: () -> Unit) {
        this.revokeOrder = revokeOrder
        this.cancelAllOrder = cancelAllOrder
        this.foo = foo
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs first so the adapter is attached and the initial background state is set before any
        // data or taps arrive.
        initStopProfitAndStopLoss()

        // 筛选
        requireView().findViewById<LinearLayout>(R.id.stop_profit_and_stoploss_screen).onTap {
            checkLogin(::signin) {
                screen()
            }
        }

        // 清空止盈止损单
        requireView().findViewById<TextView>(R.id.stop_profit_and_stoploss_close_all_btn).onTap {
            GlobalValue.checkLogin({ foo?.invoke() }) {
                // With no stored orders, a toast is shown instead of calling cancelAllOrder.
                if ((listAll.size) > 0) {
                    val id = GlobalValue.loginBean?.clientId
                    // Confirmation preferences are keyed by client id, so without an id the orders
                    // are cancelled directly.
                    if (id.isNullOrEmpty()) {
                        cancelAllOrder?.invoke()
                    } else  {
                        val preferences = Preferences.getPreferences(id)
                        if (preferences == null) {
                            cancelAllOrder?.invoke()
                        } else if (preferences.undoAll) {
                            val scDialog = SecondaryConfirmationDialog.newInstance(
                                    getString(R.string.label_undo_all_perpetual_order),
                                    getString(R.string.label_confirm_undo_all_stop_and_stop)
                            )
                            // Kept until the dialog's dismisCall clears it.
                            this.scDialog = scDialog
                            scDialog.show(childFragmentManager)
                            scDialog.setConfirmCall {
                                cancelAllOrder?.invoke()
                                preferences.undoAll = !it
                                Preferences.setPreferences(id, preferences)
                            }
                            scDialog.dismisCall = {
                                this.scDialog = null
                            }
                        } else {
                            cancelAllOrder?.invoke()
                        }
                    }
                } else {
                    ToastUtil.showMessage(R.string.tips_no_cancellable_orders)
                }
            }
        }
    }

    var scDialog: SecondaryConfirmationDialog? = null

    private fun initStopProfitAndStopLoss() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Starts in the loading state (0) only when logged in and online, otherwise shows the
        // empty layout (1).
        setLoadingBackground(if (GlobalValue.isLogin && GlobalValue.isNetAvailable) 0 else 1)
    }

    // 加载动画布局刷新
    fun setLoadingBackground(state: Int) {
        // State 0 is loading, 1 is empty and 2 is the list; any other value changes nothing.
        // view?.apply skips the work when the view does not exist, and the try blocks swallow
        // failures such as a missing view ID.
        when(state) {
            // 正在加载
            0 -> {
                view?.apply {
                    try {
                        findViewById<LinearLayout>(R.id.recycler_view_layout).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.stop_profit_and_stoploss_no_data_layout).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.stop_profit_and_stoploss_loading_view_layout).visibility = View.VISIBLE
                        val imageView = findViewById<ImageView>(R.id.stop_profit_and_stoploss_loading_view)
                        // Glide loads the loading_blue_light drawable into the loading image.
                        imageView?.let { view ->
                            Glide.with(view).load(R.drawable.loading_blue_light).into(view)
                        }
                    } catch (e: Exception) {}
                }
            }

            // 无数据
            1 -> {
                view?.apply {
                    try {
                        findViewById<LinearLayout>(R.id.recycler_view_layout).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.stop_profit_and_stoploss_no_data_layout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.stop_profit_and_stoploss_loading_view_layout).visibility = View.GONE
                    } catch (e: Exception) {}
                }
            }

            // 加载完数据
            2 -> {
                view?.apply {
                    try {
                        findViewById<LinearLayout>(R.id.recycler_view_layout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.stop_profit_and_stoploss_no_data_layout).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.stop_profit_and_stoploss_loading_view_layout).visibility = View.GONE
                    } catch (e: Exception) {}
                }
            }
        }
    }

    // 弹出筛选对话框
    fun screen() {
        // 赋值筛选
        if (dataSource.isEmpty()) {
            dataSource.apply {
                // Index 0 must be the show-all label and index 1 the selected-market label,
                // matching the position checks in setShowAllOrSelectMarketId.
                add(getString(R.string.label_show_all))
                add(getString(R.string.label_show_current_select_id))
            }
        }
        // 弹出筛选条件
        val dialog = SingleChoiceDialog.newInstance("", dataSource, object : SingleChoiceDialog.OnSelectedListener {

            // setShowAllOrSelectMarketId reads dataSource[position], so it has to run before the
            // clear below.
            override fun selected(position: Int) {
                // 筛选 合约ID
                setShowAllOrSelectMarketId(position)
                // 清空临时数据
                dataSource.clear()
            }

        })
        // Shown with childFragmentManager, so the dialog belongs to this fragment.
        dialog.show(childFragmentManager)
    }

    // 筛选 显示全部 或是 当前选择显示
    private fun screenData(list: List<StopOrder>, newInstrumentName: String) {
        // 修改UI背景图
        if (list.isNotEmpty()) {
            // Non-empty results show the list; an empty result shows the empty layout without
            // touching the adapter.
            setLoadingBackground(2)
            adapter.setData(list)
            adapter.notifyDataSetChanged()
        } else {
            setLoadingBackground(1)
        }
        // The filter label always shows the chosen option, even when nothing matched.
        requireView().findViewById<TextView>(R.id.stop_profit_and_stoploss_screen_name).text = newInstrumentName
    }

    // 撤单
    fun entrustItemRevokeBtn(stopOrder: StopOrder) {
        // Called by the adapter for the tapped row; does nothing until setCallBack has run.
        revokeOrder?.invoke(stopOrder)
    }

    // 设置显示为全部或是指定合约
    fun setShowAllOrSelectMarketId(position: Int) {
        // Example: position 1 with an empty selectMarketId leaves list empty, so the empty layout
        // is shown under the selected-market label.
        val curData = this.dataSource[position]
        var list: List<StopOrder> = mutableListOf()
        // 筛选 合约ID
        isShowAll = position == 0
        if (position == 0) {
            list = listAll
        } else if (GlobalValue.selectMarketId.isNotEmpty()) {
            try {
                // Only the order's instrumentId is trimmed, so " ABC " matches a selectMarketId of
                // "ABC".
                list = listAll.filter { item ->
                    GlobalValue.selectMarketId == item.instrumentId.trim()
                }
            } catch (e: Exception) {}
        }
        // 显示筛选后的数据
        screenData(list, curData)
    }

    /**
     * Acts only when force is true and orders exist. The filter compares against
     * GlobalValue.selectMarketId, not the marketId argument, and the filter label text is left as
     * it is.
     */
    fun setSelectMarketId(marketId: String, force: Boolean) {
        // 刷新选择的标的物数据
        if (force && listAll.size > 0) {
            try {
                // 筛选 合约ID
                isShowAll = false
                val list = listAll.filter { item ->
                    GlobalValue.selectMarketId == item.instrumentId.trim()
                }
                if (list.isNotEmpty()) {
                    setLoadingBackground(2)
                } else {
                    setLoadingBackground(1)
                }
                adapter.setData(list)
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {}
        }
    }

    /**
     * Replaces listAll on every call. An empty list shows the empty layout and leaves the
     * adapter's rows as they were, hidden.
     */
    fun setData(list: List<StopOrder>) {
        try {
            listAll.clear()
            if (list.isNotEmpty()) {
                // 设置全部数据源
                listAll.addAll(list)
                // 是否筛选显示
                if (!isShowAll) {
                    // 筛选显示
                    val newlist = listAll.filter { item ->
                        GlobalValue.selectMarketId == item.instrumentId.trim()
                    }
                    // Uses the same layout choice as screenData: list when matches exist, empty
                    // layout otherwise.
                    if (newlist.isNotEmpty()) {
                        setLoadingBackground(2)
                    } else {
                        setLoadingBackground(1)
                    }
                    // 设置筛选数据源
                    adapter.setData(newlist)
                    // 设置筛选名称
                    requireView().findViewById<TextView>(R.id.stop_profit_and_stoploss_screen_name)?.text = getString(R.string.label_show_current_select_id)
                } else {
                    if (listAll.size > 0) {
                        setLoadingBackground(2)
                    } else {
                        setLoadingBackground(1)
                    }
                    // 设置全部数据
                    adapter.setData(listAll)
                    // 设置筛选名称
                    requireView().findViewById<TextView>(R.id.stop_profit_and_stoploss_screen_name)?.text = getString(R.string.label_show_all)
                }
            } else {
                setLoadingBackground(1)
            }
        } catch (e: Exception) {
            Timber.d("")
        }
    }

    /**
     * Scrolls the order list back to the first item.
     */
    fun reset() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            scrollToPosition(0)
        }
    }
}
