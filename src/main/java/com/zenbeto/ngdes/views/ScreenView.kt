/*
 * Builds a filter panel with three separate choices: an instrument from a horizontal list, one of
 * four delegation buttons and one of six trade buttons. Each choice is held twice, as a checked
 * view or list position and as a string code (instrumentId, entrustType, orderType), and the
 * handlers update both together. setPageState preloads the choices from codes, taps toggle them,
 * reset clears them, and confirm hides the panel and hands the three codes to confirmListener. An
 * empty string means no choice for that filter.
 */
package com.zenbeto.ngdes.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.ScreenViewAdapter
import com.zenbeto.ngdes.bean.ScreenData
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.onClick

class ScreenView : LinearLayout {
    /**
     * Filled once in initDelegation. Any tap unchecks all of these before checking the new one, so
     * at most one stays checked.
     */
    val delegation = ArrayList<AppCompatCheckedTextView>()
    val trade = ArrayList<AppCompatCheckedTextView>()
    /**
     * Holds one entry per key of PriceDecimalsUtil.mapPriceDecimals. Its state flag marks the
     * selected item for the adapter.
     */
    val screenData = ArrayList<ScreenData>()
    val screenViewAdapter: ScreenViewAdapter by lazy {
        ScreenViewAdapter(screenData)
    }
    /**
     * Index in screenData of the selected instrument, or -1 when there is none. It lets the old
     * item be unmarked without a search.
     */
    var oldPosition = -1
    var instrumentId = ""
    var entrustType = ""
    var orderType = ""
    /**
     * The checked delegation button, or null. Comparing a tapped view with it decides between
     * selecting and deselecting.
     */
    var delegationBtn: AppCompatCheckedTextView ? = null
    var tradeBtn: AppCompatCheckedTextView ? = null
    /**
     * Called with instrumentId, entrustType and orderType, in that order, when confirm is tapped.
     */
    var confirmListener : ((String, String, String) -> Unit)? = null

    constructor(context: Context?) : super(context){
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        init(context)
    }
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ): super(context, attrs, defStyleAttr){
        init(context)
    }

    /**
     * The layout must be inflated before the helpers call findViewById, and initRecyclerView fills
     * screenData as it attaches the adapter.
     */
    private fun init(context: Context?) {
        inflate(context, R.layout.screen_layout, this)
        initDelegation()
        initTrade()
        initRecyclerView(context)
        this.findViewById<TextView>(R.id.screen_reset).onTap {
            screenReset()
        }
        this.findViewById<Button>(R.id.screen_confirm).onTap {
            screenConfirm()
        }
        this.findViewById<LinearLayout>(R.id.screen_root).onTap {
            disimis()
        }
        // Consumes taps inside the panel so they don't reach screen_root and dismiss it
        this.findViewById<LinearLayout>(R.id.screen_son_layout).onTap {
        }
    }

    /**
     * Unlike screenConfirm, this clears every choice before hiding the panel.
     */
    fun disimis() {
        screenReset()
        visibility = GONE
    }
    /**
     * All three codes are cleared first. Each is set again only when its argument matches a known
     * button or list item, so a null or unknown code leaves that filter empty.
     */
    fun setPageState(
        orderType: String? = null,
        instrumentId: String? = null,
        entrustType: String? = null
    ) {
        this.orderType = ""
        this.instrumentId = ""
        this.entrustType = ""
        // Maps order codes to trade buttons as the inverse of the table in initTrade. For example,
        // "11" checks screen_label_trade_type_3.
        tradeBtn = when (orderType) {
            "00" -> {
                findViewById(R.id.screen_label_trade_type_1)
            }
            "01" -> {
                findViewById(R.id.screen_label_trade_type_4)
            }
            "02" -> {
                findViewById(R.id.screen_label_trade_type_6)
            }
            "10" -> {
                findViewById(R.id.screen_label_trade_type_2)
            }
            "11" -> {
                findViewById(R.id.screen_label_trade_type_3)
            }
            "12" -> {
                findViewById(R.id.screen_label_trade_type_5)
            }
            else -> {
                null
            }
        }
        for (it in trade) {
            it.isChecked = false
        }
        // orderType is non-null here, because null falls to the else branch and leaves tradeBtn
        // null.
        if (tradeBtn != null) {
            tradeBtn?.isChecked = true
            this.orderType = orderType!!
        }

        // Unmarks the previous instrument before the lookup, so only one item ends up marked.
        if (oldPosition != -1) {
            screenData[oldPosition].state = false
            oldPosition = -1
            screenViewAdapter.notifyDataSetChanged()
        }
        // Matches the full key stored in value. With the key "ABCUSDT", the item labelled "ABC" is
        // marked and its index is kept in oldPosition.
        if (!instrumentId.isNullOrEmpty()) {
            for ((index, value) in screenData.withIndex()) {
                if (value.value == instrumentId) {
                    value.state = true
                    this.instrumentId = instrumentId
                    oldPosition = index
                    screenViewAdapter.notifyDataSetChanged()
                }
            }
        }

        // Codes "1" to "4" check screen_delegation_type_1 to _4, the same table as in
        // initDelegation.
        delegationBtn = when (entrustType) {
            "1" -> {
                findViewById(R.id.screen_delegation_type_1)
            }
            "2" -> {
                findViewById(R.id.screen_delegation_type_2)
            }
            "3" -> {
                findViewById(R.id.screen_delegation_type_3)
            }
            "4" -> {
                findViewById(R.id.screen_delegation_type_4)
            }
            else -> {
                null
            }
        }
        for (it in delegation) {
            it.isChecked = false
        }
        if (delegationBtn != null) {
            delegationBtn?.isChecked = true
            this.entrustType = entrustType!!
        }
    }
    /**
     * Clears the codes, the list mark and every button check. The adapter is refreshed even when
     * nothing was selected.
     */
    private fun screenReset() {
        instrumentId = ""
        entrustType = ""
        orderType = ""
        if (oldPosition != -1) {
            screenData[oldPosition].state = false
            oldPosition = -1
        }
        screenViewAdapter.notifyDataSetChanged()
        for (it in delegation) {
            it.isChecked = false
        }
        for (it in trade) {
            it.isChecked = false
        }
    }

    /**
     * Hides the panel but keeps the choices, so they show again when it reappears. The listener
     * may receive empty strings.
     */
    private fun screenConfirm() {
        visibility = GONE
        confirmListener?.invoke(instrumentId, entrustType, orderType)
    }

    private fun initRecyclerView(context: Context?) {
        // Each key must contain "USDT": the label is the text before it, so "ABCUSDT" gives "ABC",
        // and the full key is kept as value. A key without it makes subSequence throw.
        PriceDecimalsUtil.mapPriceDecimals.entries.forEach {
            screenData.add(ScreenData(it.key.subSequence(0, it.key.indexOf("USDT")).toString(), it.key, false))
        }
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.screen_recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.screen_recycler_view).adapter = screenViewAdapter
        // Tapping the selected item clears the mark and oldPosition, while tapping another item
        // moves the mark. With item 2 selected, tapping 2 leaves oldPosition at -1, and tapping 4
        // unmarks 2, marks 4 and stores 4.
        screenViewAdapter.setOnItemClick {
            try {
                if (oldPosition != -1) {
                    screenData[oldPosition].state = false
                }
                if (it == oldPosition) {
                    screenData[it]?.run {
                        state = false
                        instrumentId = ""
                    }
                    oldPosition = -1
                } else {
                    screenData[it]?.run {
                        state = true
                        instrumentId = value
                    }
                    oldPosition = it
                }
                screenViewAdapter.notifyDataSetChanged()
            } catch (_: Exception) {
            }
        }
    }

    private fun initDelegation() {
        delegation.add(findViewById(R.id.screen_delegation_type_1))
        delegation.add(findViewById(R.id.screen_delegation_type_2))
        delegation.add(findViewById(R.id.screen_delegation_type_3))
        delegation.add(findViewById(R.id.screen_delegation_type_4))
        
        for (view in delegation) {
            // GlobalValue.isNight must be set before this view is built, or the constructor throws
            // NullPointerException. It picks both the text colour list and the checked background
            // for night or day.
            val backgroundId = GlobalValue.isNight?.let { isNight ->
                if (isNight) {
                    view.setTextColor(view.resources.getColorStateList(R.color.text_color_check_text_night))
                    R.drawable.background_check_f5f6f7_ffffff_night
                } else {
                    view.setTextColor(view.resources.getColorStateList(R.color.text_color_check_text))
                    R.drawable.background_check_f5f6f7_ffffff
                }
            }?: throw NullPointerException()
            view.setBackgroundResource(backgroundId)
            // Unchecks every delegation button, then checks the tapped one unless it was already
            // current, which clears the choice instead. entrustType is then taken from the
            // resulting button, or "" when there is none.
            view.onClick {
                for (it in delegation) {
                    it.isChecked = false
                }
                if (view != delegationBtn) {
                    delegationBtn = view
                    delegationBtn?.isChecked = true
                } else {
                    delegationBtn = null
                }

                entrustType = when (delegationBtn) {
                    findViewById<AppCompatCheckedTextView>(R.id.screen_delegation_type_1) -> {
                        "1"
                    }
                    findViewById<AppCompatCheckedTextView>(R.id.screen_delegation_type_2) -> {
                        "2"
                    }
                    findViewById<AppCompatCheckedTextView>(R.id.screen_delegation_type_3) -> {
                        "3"
                    }
                    findViewById<AppCompatCheckedTextView>(R.id.screen_delegation_type_4) -> {
                        "4"
                    }
                    else -> {
                        ""
                    }
                }
            }
        }
    }

    private fun initTrade() {
        trade.add(findViewById(R.id.screen_label_trade_type_1))
        trade.add(findViewById(R.id.screen_label_trade_type_2))
        trade.add(findViewById(R.id.screen_label_trade_type_3))
        trade.add(findViewById(R.id.screen_label_trade_type_4))
        trade.add(findViewById(R.id.screen_label_trade_type_5))
        trade.add(findViewById(R.id.screen_label_trade_type_6))

        for (view in trade) {
            // Uses the same night or day styling, and the same null rule, as initDelegation.
            val backgroundId = GlobalValue.isNight?.let { isNight ->
                if (isNight) {
                    view.setTextColor(view.resources.getColorStateList(R.color.text_color_check_text_night))
                    R.drawable.background_check_f5f6f7_ffffff_night
                } else {
                    view.setTextColor(view.resources.getColorStateList(R.color.text_color_check_text))
                    R.drawable.background_check_f5f6f7_ffffff
                }
            }?: throw NullPointerException()
            view.setBackgroundResource(backgroundId)
            // Toggles like the delegation buttons, but the code has two digits. For example,
            // screen_label_trade_type_4 gives "01" and type_5 gives "12".
            view.onClick {
                for (it in trade) {
                    it.isChecked = false
                }
                if (view != tradeBtn) {
                    tradeBtn = view
                    tradeBtn?.isChecked = true
                } else {
                    tradeBtn = null
                }

                orderType = when (tradeBtn) {
                    findViewById<AppCompatCheckedTextView>(R.id.screen_label_trade_type_1) -> {
                        "00"
                    }
                    findViewById<AppCompatCheckedTextView>(R.id.screen_label_trade_type_2) -> {
                        "10"
                    }
                    findViewById<AppCompatCheckedTextView>(R.id.screen_label_trade_type_3) -> {
                        "11"
                    }
                    findViewById<AppCompatCheckedTextView>(R.id.screen_label_trade_type_4) -> {
                        "01"
                    }
                    findViewById<AppCompatCheckedTextView>(R.id.screen_label_trade_type_5) -> {
                        "12"
                    }
                    findViewById<AppCompatCheckedTextView>(R.id.screen_label_trade_type_6) -> {
                        "02"
                    }
                    else -> {
                        ""
                    }
                }
            }
        }
    }

}
