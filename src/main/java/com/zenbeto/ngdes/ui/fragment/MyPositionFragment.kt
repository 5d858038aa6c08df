/*
 * Shows the user's open positions in a list, with a filter between all positions and only the
 * currently selected market, and a button that closes all positions. The host activity registers
 * its handlers through setCallBack and setReturnFloatingPLCall. It then pushes data in two ways:
 * marketFullCall replaces the whole set, and marketItemCall swaps in one updated position. listAll
 * keeps the full unfiltered list, and updataPosition maps each instrumentId+direction key to that
 * position's index in listAll. The adapter holds a separate filtered copy, and
 * setLoadingBackground switches the screen between the loading, empty and list layouts.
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
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.MyPositionAdapter
import com.zenbeto.ngdes.bean.TransformPositionBean
import com.zenbeto.ngdes.dialogs.PerpetualHistoricalRecordsDialog
import com.zenbeto.ngdes.dialogs.SecondaryConfirmationDialog
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.dialogs.share.PositionShareDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.checkLogin
import com.zenbeto.ngdes.utils.signin
import timber.log.Timber
import java.util.Vector

class MyPositionFragment : Fragment() {

    /**
     * Receives the filter state as it was before a change, because setScreenData invokes it before
     * flipping isShowAll.
     */
    private var screenData: ((Boolean) -> Unit)? = null
    private var stopPriceBtn: ((TransformPositionBean) -> Unit)? = null
    private var stopProfitBtn: ((TransformPositionBean) -> Unit)? = null
    private var closePositionBtn: ((TransformPositionBean) -> Unit)? = null
    private var closeAPositionAll: (() -> Unit)? = null
    private var itemOrderLeverageClick: ((TransformPositionBean) -> Unit)? = null
    private var itemStopProfitSeting: ((TransformPositionBean) -> Unit)? = null
    private var itemStopLossSeting: ((TransformPositionBean) -> Unit)? = null
    /**
     * Passed as the first lambda to GlobalValue.checkLogin when the close-all button is tapped.
     */
    private var foo: (() -> Unit)? = null
    /**
     * Called with floating P/L, instrument id and direction for every pushed position whose
     * instrumentId equals cpDialogInstrumentId.
     */
    private var returnFloatingPL: ((String, String, String) -> Unit)? = null
    /**
     * Filter labels, filled on the first call to screen(). Index 0 means show all and index 1
     * means the selected market only, matching the position test in setScreenData.
     */
    private val dataSource by lazy { ArrayList<String>() }
    /**
     * Full, unfiltered position list. marketItemCall writes into it by index from updataPosition,
     * so the two must always be rebuilt together, as marketFullCall does.
     */
    val listAll by lazy { Vector<TransformPositionBean>() }
    private var leverUpdataList = false
    private var recommendCode = ""
    /**
     * Held only while the close-all confirmation is open; its dismiss callback clears it.
     */
    private var scDialog: SecondaryConfirmationDialog? = null

    private var cpDialogInstrumentId: String = ""
    /**
     * True when filter index 0 (show all) is chosen; it decides whether pushed data is filtered by
     * GlobalValue.selectMarketId.
     */
    private var isShowAll = true
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return View.inflate(context, R.layout.my_position_layout, null)
    }

    fun setReturnFloatingPLCall(
            cpDialogInstrumentId: String,
            returnFloatingPL: ((explain: String, instrumentId: String, direction: String) -> Unit)?
    ) {
        // Stores the instrument to watch together with its callback; the callback then fires from
        // marketFullCall and marketItemCall.
        this.cpDialogInstrumentId = cpDialogInstrumentId
        this.returnFloatingPL = returnFloatingPL
    }

    fun setCallBack(
            screenData: ((Boolean) -> Unit),
            stopPriceBtn: ((TransformPositionBean) -> Unit),
            stopProfitBtn: ((TransformPositionBean) -> Unit),
            closePositionBtn: ((TransformPositionBean) -> Unit),
            closeAPositionAll: (() -> Unit),
            itemOrderLeverageClick: ((TransformPositionBean) -> Unit),
            itemStopProfitSeting: ((TransformPositionBean) -> Unit),
            itemStopLossSeting: ((TransformPositionBean) -> Unit),
            foo: (() -> Unit)
    ) {
        this.screenData = screenData
        this.stopPriceBtn = stopPriceBtn
        this.stopProfitBtn = stopProfitBtn
        this.closePositionBtn = closePositionBtn
        this.closeAPositionAll = closeAPositionAll
        this.itemOrderLeverageClick = itemOrderLeverageClick
        this.itemStopProfitSeting = itemStopProfitSeting
        this.itemStopLossSeting = itemStopLossSeting
        this.foo = foo

        // The adapter gets references to this fragment's private forwarding methods, not the
        // lambdas themselves, so each tap reads the field current at that moment. Share and
        // force-close taps are handled locally and never reach the host.
        adapter.setCallBack(
                ::stopPriceBtn,
                ::shareBtn,
                ::forceClosePriceBtn,
                ::stopProfitBtn,
                ::closePositionBtn,
                ::itemOrderLeverageClick,
                ::itemStopProfitSeting,
                ::itemStopLossSeting
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs first so the adapter is attached and the initial loading or empty state is shown
        // before any taps are wired.
        initMyPosition()

        // Filter row: a logged-out user is sent to signin(), otherwise the filter dialog opens.
        requireView().findViewById<LinearLayout>(R.id.my_position_screen).onTap {
            checkLogin({
                signin()
            }, { screen() })
        }

        requireView().findViewById<TextView>(R.id.my_position_close_a_position_all_btn).onTap {
            GlobalValue.checkLogin({ foo?.invoke() }, {
                // With no positions loaded, only a toast is shown and the host is never asked to
                // close anything.
                if (listAll.size > 0) {
                    val clientId = GlobalValue.loginBean?.clientId
                    // Without a client id there are no per-user preferences to read, so closing
                    // runs at once with no confirmation.
                    if (clientId.isNullOrEmpty()) {
                        closeAPositionAll?.invoke()
                    } else {
                        val preferences = Preferences.getPreferences(clientId)
                        if (preferences == null) {
                            closeAPositionAll?.invoke()
                        } else {
                            // When the closeAllPosition preference is true, a confirmation dialog
                            // is shown first. Confirming closes all positions and stores !check,
                            // so ticking the dialog's check box turns the prompt off for this
                            // client from then on.
                            if (preferences.closeAllPosition) {
                                scDialog = SecondaryConfirmationDialog.newInstance(
                                        resources.getString(R.string.label_close_all_position),
                                        resources.getString(R.string.tips_close_all_position)
                                )
                                scDialog!!.show(childFragmentManager)
                                scDialog!!.setConfirmCall { check ->
                                    closeAPositionAll?.invoke()
                                    preferences.closeAllPosition = !check
                                    Preferences.setPreferences(clientId, preferences)
                                }
                                scDialog!!.dismisCall = {
                                    scDialog = null
                                }
                            } else {
                                closeAPositionAll?.invoke()
                            }
                        }
                    }
                } else {
                    ToastUtil.showMessage(R.string.tips_not_close_order)
                }
            })
        }
    }

    internal fun screen() {
        // The labels are added only once; later calls reuse the same list, so the indexes stay
        // stable.
        if (dataSource.size == 0) {
            dataSource.add(getString(R.string.label_show_all))
            dataSource.add(getString(R.string.label_show_current_select_id))
        }
        val singleChoiceDialog =
                SingleChoiceDialog.newInstance("", dataSource,
                        object : SingleChoiceDialog.OnSelectedListener {
                            override fun selected(position: Int) {
                                setScreenData(position)
                            }
                        })
        singleChoiceDialog.show(childFragmentManager)
    }

    private fun setScreenData(position: Int) {
        // Choosing the current option again is a no-op. For example, with isShowAll true and
        // position 0, true == true, so it returns.
        if (isShowAll == (position == 0)) {
            return
        }
        // The callback sees the old value: switching from all (true) to selected (position 1)
        // invokes it with true.
        screenData?.invoke(isShowAll)
        isShowAll = position == 0
        requireView().findViewById<TextView>(R.id.my_position_screen_name)?.text = dataSource[position]
        // Rebuilds the adapter's copy from listAll under the new filter. A non-empty result shows
        // the list (2); an empty one shows the no-data layout (1).
        adapter.setData(Vector<TransformPositionBean>().also { vector ->
            vector.addAll(if (isShowAll) {
                listAll
            } else {
                listAll.filter { it.instrumentId == GlobalValue.selectMarketId }
            }.also {
                if (it.isNotEmpty()) {
                    setLoadingBackground(2)
                } else {
                    setLoadingBackground(1)
                }
            })
        })
    }

    private fun initMyPosition() {
        // Shows the loading state (0) only when logged in and online; otherwise the empty state
        // (1) is shown right away.
        setLoadingBackground(if (GlobalValue.isLogin && GlobalValue.isNetAvailable) 0 else 1)
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Created on first access, which may be setCallBack before the view exists; initMyPosition
     * attaches this same instance later.
     */
    private val adapter by lazy {
        MyPositionAdapter(Vector<TransformPositionBean>())
    }

    private fun stopPriceBtn(position: TransformPositionBean) {
        stopPriceBtn?.invoke(position)
    }

    private fun stopProfitBtn(position: TransformPositionBean) {
        stopProfitBtn?.invoke(position)
    }

    private fun closePositionBtn(position: TransformPositionBean) {
        closePositionBtn?.invoke(position)
    }

    private fun itemOrderLeverageClick(position: TransformPositionBean) {
        leverUpdataList = true
        itemOrderLeverageClick?.invoke(position)
    }

    private fun itemStopProfitSeting(tpb: TransformPositionBean) {
        itemStopProfitSeting?.invoke(tpb)
    }

    private fun itemStopLossSeting(tpb: TransformPositionBean) {
        itemStopLossSeting?.invoke(tpb)
    }

    private fun shareBtn(position: TransformPositionBean, rate: String) {
        try {
            // The symbol is cut just after "USDT", so "BTCUSDT_SWAP" becomes "BTCUSDT". Without
            // "USDT", the whole id is used. Any failure here is swallowed.
            PositionShareDialog.newInstance(
                    PositionShareDialog.PositionShareDialogData(
                            GlobalValue.recommendUrl,
                            position.openAvgPrice,
                            position.firePrice,
                            if (position.instrumentId.contains("USDT")) position.instrumentId.subSequence(
                                    0,
                                    position.instrumentId.indexOf("USDT") + 4
                            ).toString() else position.instrumentId,
                            position.direction,
                            "",
                            position.lever,
                            GlobalValue.recommendCode,
                            false,
                            position.floatingPL
                    )
            ).show(childFragmentManager)
        } catch (e: Exception) {
        }
    }

    /**
     * Shows an explanatory dialog about the force-close price. Its confirm listener does nothing,
     * and any exception is caught and logged.
     */
    private fun forceClosePriceBtn(position: TransformPositionBean) {
        try {
            val tips = getString(R.string.tips_force_closs_price)
            PerpetualHistoricalRecordsDialog.newInstance(
                    getString(R.string.title_force_close_price),
                    tips ?: "").apply {
                show(childFragmentManager)
                setConfirmListener(object :
                        PerpetualHistoricalRecordsDialog.OnClickListener {
                    override fun confirmClickListener() {
                    }
                })
            }
        } catch (e: Exception) {
            Timber.d("")
        }
    }

    /**
     * 设置加载界面
     */
    fun setLoadingBackground(state: Int) {
        // 0 shows the loading layout with an animated image loaded through Glide, 1 shows the
        // no-data layout and 2 shows the list; any other value changes nothing. Each branch
        // catches exceptions, so a call made while the fragment has no view, where requireView
        // throws, is ignored.
        when (state) {
            0 -> {//加载中
                try {
                    requireView().findViewById<LinearLayout>(R.id.recycler_view_layout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.my_position_no_data_layout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.my_position_loading_view_layout).visibility =
                            View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.my_position_loading_view)?.let {
                        Glide.with(it)
                                .load(R.drawable.loading_blue_light)
                                .into(it)
                    }
                } catch (e: java.lang.Exception) {
                }
            }
            1 -> {//无数据
                try {
                    requireView().findViewById<LinearLayout>(R.id.recycler_view_layout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.my_position_no_data_layout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.my_position_loading_view_layout).visibility = View.GONE
                } catch (e: java.lang.Exception) {
                }
            }
            2 -> {//有数据显示列表
                try {
                    requireView().findViewById<LinearLayout>(R.id.recycler_view_layout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.my_position_no_data_layout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.my_position_loading_view_layout).visibility = View.GONE
                } catch (e: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * 用于刷新自己的adapter
     */
    fun marketFullCall(list: ArrayList<TransformPositionBean>) {
        // Both listAll and the index map are cleared before refilling, so keys for positions that
        // are no longer present do not point at wrong indexes.
        try {
            listAll.clear()
            updataPosition.clear()
            listAll.addAll(list)
            listAll.forEachIndexed { i, p ->
                p.isFloatingPLUpdata = false
                // The key joins instrumentId and direction. For a list [X/long, Y/short] the map
                // becomes {"Xlong":0, "Yshort":1}, and if two entries share a key, the later index
                // wins.
                updataPosition[p.instrumentId + p.direction] = i
                returnFloatingPL?.let {
                    if (cpDialogInstrumentId == p.instrumentId) {
                        it(p.floatingPL, p.instrumentId, p.direction)
                    }
                }
            }
            val vector = Vector<TransformPositionBean>()
            vector.addAll(
                    if (isShowAll) {
                        listAll
                    } else {
                        listAll.filter { it.instrumentId == GlobalValue.selectMarketId }
                    }
            )
            adapter.setData(vector)
            // A filtered result of zero rows shows the empty layout even when listAll has
            // positions in other markets.
            setLoadingBackground(if (vector.size > 0) 2 else 1)//有数据显示列表
        } catch (e: Exception) {
            // Any failure while rebuilding falls back to the empty layout.
            setLoadingBackground(1)//无数据
        }
    }

    /**
     * Index lookup from instrumentId+direction into listAll, filled only by marketFullCall.
     */
    val updataPosition = HashMap<String, Int>()//用于判断当前集合中是否存在更新来的物品
    fun marketItemCall(bean: TransformPositionBean) {
        try {
            // A key that is not in the map leaves listAll unchanged, and a new position is never
            // appended here; it only appears after the next marketFullCall.
            updataPosition[bean.instrumentId + bean.direction]?.let {
                listAll[it] = bean
            }
            (bean.instrumentId + bean.direction).let {
                var isChanged = false
                // Scans the adapter's filtered copy on its own, because its indexes differ from
                // listAll's. Every matching row is replaced, and the whole list is refreshed once,
                // only if something matched.
                adapter.getData().forEachIndexed { index, p ->
                    if (it == (p.instrumentId + p.direction)) {
                        adapter.getData()[index] = bean
                        isChanged = true
                    }
                }
                if (isChanged) {
                    adapter.notifyDataSetChanged()
                }
            }
            // Reports the watched instrument's floating P/L on every push for it, whether or not
            // it is visible under the current filter.
            if (cpDialogInstrumentId == bean.instrumentId) {
                returnFloatingPL?.let {
                    it(bean.floatingPL, bean.instrumentId, bean.direction)
                }
            }
        } catch (e: Exception) {
        }
    }

    //获取adapter的size
    fun getAdapterSize() = adapter.getData().size

    /**
     * Scrolls the list back to the first row; the data itself is left as it is.
     */
    fun reset() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }
}
