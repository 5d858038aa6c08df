/*
 * Shows the user's open orders in a list that can be filtered between all orders and those for the
 * selected market, and switches among loading, empty and list panels. The host wires in the
 * revoke, cancel-all and foo callbacks through setCallBack. Item revoke taps go from the adapter
 * through entrustItemRevokeBtn to revokeOrder. setData keeps the full list in listAll and sends
 * the filtered part to the adapter, and setScreenData re-filters listAll when the filter changes.
 * Every view lookup goes through requireView, so the public methods must run only while the
 * fragment's view exists.
 */
package com.zenbeto.ngdes.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.CurrentOrderAdaptervar
import com.zenbeto.ngdes.bean.TransformCurrentOrderBean
import com.zenbeto.ngdes.dialogs.SecondaryConfirmationDialog
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.checkLogin
import com.zenbeto.ngdes.utils.signin
import androidx.fragment.app.Fragment

class CurrentOrderFragment : Fragment() {
    /**
     * These callbacks stay null until setCallBack runs, and they are called with ?.invoke, so taps
     * before that do nothing.
     */
    private var revokeOrder: ((TransformCurrentOrderBean) -> Unit)? = null
    private var cancelAllOrder: (() -> Unit)? = null
    private var foo: (() -> Unit)? = null
    /**
     * Filled on the first open of the filter dialog. Position 0 means all orders and position 1
     * means the selected market, and the chosen label also becomes the filter header text.
     */
    private val dataSource: ArrayList<String> by lazy { ArrayList<String>() }

    val listAll = ArrayList<TransformCurrentOrderBean>()
    private var isShowAll = true
    /**
     * Created on first use with an empty list, and it reports revoke taps back through
     * entrustItemRevokeBtn.
     */
    val adapter: CurrentOrderAdaptervar by lazy {
        CurrentOrderAdaptervar(ArrayList(), ::entrustItemRevokeBtn)
    }
    /**
     * Holds the confirmation dialog while it is open and is cleared by its dismiss callback.
     */
    private var scDialog: SecondaryConfirmationDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(context, R.layout.fragment_current_order, null)
    }

    fun setCallBack(revokeOrder: ((TransformCurrentOrderBean) -> Unit), cancelAllOrder: () -> Unit, foo: () -> Unit) {
        this.revokeOrder = revokeOrder
        this.cancelAllOrder = cancelAllOrder
        this.foo = foo
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initCurrentOrder()
        // Opening the filter needs a logged-in user, otherwise the sign-in flow starts instead.
        requireView().findViewById<LinearLayout>(R.id.current_order).onTap {
            checkLogin({ signin(this) }, { screen() })
        }
        requireView().findViewById<TextView>(R.id.current_order_close_all_btn).onTap {
            // The first lambda runs foo and the second runs the cancel-all flow below.
            GlobalValue.checkLogin({ foo?.invoke() }, {
                // While filtered, only orders for the selected market make the button act.
                if (if (isShowAll) listAll.isNotEmpty() else listAll.any { it.instrumentId == GlobalValue.selectMarketId }) {
                    try {
                        val openId = GlobalValue.loginBean?.clientId
                        // With no client id there are no stored preferences to read, so cancel-all
                        // runs with no confirmation.
                        if (openId.isNullOrEmpty()) {
                            cancelAllOrder?.invoke()
                            return@checkLogin
                        }
                        val pref = Preferences.getPreferences(openId)
                        if (pref == null) {
                            cancelAllOrder?.invoke()
                            return@checkLogin
                        }
                        // The confirmation shows only while undoAll is set. Confirming cancels the
                        // orders and saves undoAll as the inverse of the dialog's flag, so a true
                        // flag stops later prompts.
                        if (pref.undoAll) {
                            val title = getString(R.string.label_undo_all_perpetual_order)
                            val msg = getString(R.string.label_confirm_undo_all_perpetual_order)
                            val dialog = SecondaryConfirmationDialog.newInstance(title, msg)
                            scDialog = dialog
                            dialog.show(childFragmentManager)
                            dialog.setConfirmCall {
                                cancelAllOrder?.invoke()
                                pref.undoAll = !it
                                Preferences.setPreferences(openId, pref)
                            }
                            dialog.dismisCall = {
                                scDialog = null
                            }
                        } else {
                            cancelAllOrder?.invoke()
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    ToastUtil.showMessage(R.string.tips_no_cancellable_orders)
                }
            })
        }
    }

    private fun initCurrentOrder() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = this@CurrentOrderFragment.adapter
        }
        // A logged-in, online user sees the loading panel until setData arrives. Anyone else sees
        // the empty panel at once.
        val value = if (GlobalValue.isLogin() && GlobalValue.isNetAvailable())
            0 else 1
        setLoadingBackground(value)
    }

    // 0: loading, 1: no data, 2: show the order list
    fun setLoadingBackground(type: Int) {
        // Each branch shows exactly one of the three layouts and hides the other two. A type
        // outside 0 to 2 leaves the panels unchanged.
        when (type) {
            0 -> {
                try {
                    requireView().findViewById<LinearLayout>(R.id.recycler_view_layout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.current_order_no_data_layout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.current_order_loading_view_layout).visibility = View.VISIBLE
                    val loadingView = requireView().findViewById<ImageView>(R.id.current_order_loading_view)
                    if (loadingView != null)
                        // Glide plays the loading drawable inside the loading image view.
                        Glide.with(loadingView).load(R.drawable.loading_blue_light).into(loadingView)
                } catch (e: Exception) {
                }
            }
            1 -> {
                try {
                    requireView().findViewById<LinearLayout>(R.id.recycler_view_layout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.current_order_no_data_layout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.current_order_loading_view_layout).visibility = View.GONE
                } catch (e: Exception) {
                }
            }
            2 -> {
                try {
                    requireView().findViewById<LinearLayout>(R.id.recycler_view_layout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.current_order_no_data_layout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.current_order_loading_view_layout).visibility = View.GONE
                } catch (e: Exception) {
                }
            }
        }
    }

    fun screen() {
        // The check keeps reopening the dialog from adding the two labels a second time.
        if (dataSource.size == 0) {
            dataSource.add(getString(R.string.label_show_all))
            dataSource.add(getString(R.string.label_show_current_select_id))
        }
        SingleChoiceDialog.newInstance("", dataSource, object : SingleChoiceDialog.OnSelectedListener {
            override fun selected(position: Int) {
                setScreenData(position)
            }
        }).show(childFragmentManager)

    }

    private fun setScreenData(position: Int) {
        // Picking the option already in effect does nothing. For example, with isShowAll true,
        // position 0 returns at once.
        if (isShowAll == (position == 0)) return
        isShowAll = position == 0
        requireView().findViewById<TextView>(R.id.current_order_screen_name)?.text = dataSource[position]
        // filterTo builds a new list, so listAll keeps every order for later filter changes.
        val list = if (isShowAll) listAll else {
            listAll.filterTo(ArrayList()) { it.instrumentId == GlobalValue.selectMarketId }
        }
        // An empty filtered list, such as no orders in the selected market, shows the empty panel
        // instead of a blank list.
        setLoadingBackground(if (list.isNotEmpty()) 2 else 1)
        adapter.setData(list)
    }

    fun entrustItemRevokeBtn(order: TransformCurrentOrderBean) {
        revokeOrder?.invoke(order)
    }

    /**
     * listAll holds every order received; in the current-market filter only matching orders
     * are shown.
     */
    fun setData(list: List<TransformCurrentOrderBean>) {
        try {
            listAll.clear()
            listAll.addAll(list)
            // This uses the same filter rule as setScreenData, so new data arriving while filtered
            // still shows only the selected market.
            val shown = if (isShowAll) listAll else
                listAll.filterTo(ArrayList()) { it.instrumentId == GlobalValue.selectMarketId }
            adapter.setData(shown)
            setLoadingBackground(if (shown.size > 0) 2 else 1)
        } catch (e: Exception) {
            // Any failure while storing or showing the data falls back to the empty panel.
            setLoadingBackground(1)
        }
    }

    fun reset() {
        // Scrolls the order list back to its first item.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }
}
