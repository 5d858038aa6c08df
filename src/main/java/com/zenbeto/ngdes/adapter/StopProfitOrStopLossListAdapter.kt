/*
 * Renders SposllBean entries as RecyclerView rows, each showing an index, an all-or-part label, a
 * formatted stop price, a volume, an optional notice and a cancel control. The adapter keeps the
 * caller's ArrayList itself as its backing store, and setData refills that same list in place
 * before a full refresh. On every bind, the row's background and text color are chosen from
 * cantTriggerTag, isAll, the isStopProfit flag and the night setting read from GlobalValue.
 * Tapping cancel passes the row's bean to the foo callback.
 */
package com.zenbeto.ngdes.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.SposllBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.views.TextViewTypeface

/**
 * isStopProfit only matters for rows that are neither cantTriggerTag == 1 nor isAll, where it
 * picks the green or the red background; foo receives the bean whose cancel control was tapped.
 */
class StopProfitOrStopLossListAdapter constructor(
    val list: ArrayList<SposllBean>,
    val isStopProfit: Boolean,
    val foo: (bean: SposllBean) -> Unit
) : RecyclerView.Adapter<StopProfitOrStopLossListAdapter.ViewHolder>() {

    /**
     * Returns the very list instance the adapter binds from, so changes made through it are not
     * followed by any notify call.
     */
    val data get() = list

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with a null root means the layout params declared on the item layout's root
        // are not resolved against the parent.
        val view = View.inflate(parent.context, R.layout.item_sposlla_layout, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        // The checks run in a fixed order: cantTriggerTag == 1 comes first and gives grey (with a
        // night variant), then isAll gives blue, and everything else is green or red. For example,
        // a bean with isAll true and cantTriggerTag 0 in a stop-loss list gets the blue fillet,
        // not the red one.
        holder.item_sposlla_index_layout.setBackgroundResource(
            if (bean.cantTriggerTag == 1) {
                if (!GlobalValue.isNight()!!) R.drawable.background_fillet_grey2 else R.drawable.background_fillet_grey2_night
            } else if (bean.isAll) {
                if (bean.cantTriggerTag == 1) {
                    if (!GlobalValue.isNight()!!) R.drawable.background_fillet_grey2 else R.drawable.background_fillet_grey2_night
                } else {
                    R.drawable.background_fillet_blue
                }
            } else {
                if (isStopProfit) R.drawable.background_fillet_green else R.drawable.background_fillet_red
            }
        )
        // The text color uses the same order as the background: grey when cantTriggerTag is 1,
        // blue when isAll is set, and otherwise the black text color for the current day or night
        // theme.
        val textColorId = if (bean.cantTriggerTag == 1) {
            if (!GlobalValue.isNight()!!) R.color.text_909399 else R.color.text_909399_night
        } else if (bean.isAll) {
            if (bean.cantTriggerTag == 1) {
                if (!GlobalValue.isNight()!!) R.color.text_909399 else R.color.text_909399_night
            } else {
                R.color.colorBlue
            }
        } else {
            if (GlobalValue.isNight()!!) R.color.text_000000_night else R.color.text_000000
        }
        // The type, trigger price and volume texts are drawn fake-bold and tinted with the chosen
        // color, while the index text is left unstyled here.
        holder.item_sposlla_type.run {
            paint.isFakeBoldText = true
            textColor(holder.item_sposlla_type, textColorId)
        }
        holder.item_sposlla_trigger_price.run {
            paint.isFakeBoldText = true
            textColor(holder.item_sposlla_trigger_price, textColorId)
        }
        holder.item_sposlla_item_num.run {
            paint.isFakeBoldText = true
            textColor(holder.item_sposlla_item_num, textColorId)
        }
        holder.item_sposlla_index.text = bean.index.toString()
        holder.item_sposlla_type.text = if (bean.isAll) getString(holder.view, R.string.label_all) else getString(holder.view, R.string.label_part)
        // The number of decimals comes from PriceDecimalsUtil, keyed by the bean's instrumentId.
        holder.item_sposlla_trigger_price.text = PriceDecimalsUtil.getFormatDecimals(bean.instrumentId, bean.stopPrice)
        // For isAll rows, the volume column shows the same label_all text as the type column
        // instead of triggerVolume.
        holder.item_sposlla_item_num.text = if (bean.isAll) getString(holder.view, R.string.label_all) else bean.triggerVolume
        // Both branches set visibility because holders are recycled; without the VISIBLE call, a
        // row could stay hidden from an earlier empty-notice bind.
        holder.item_sposlla_item_tips?.let { tv ->
            if (bean.notifyMsg.isEmpty()) {
                holder.item_sposlla_item_tips.visibility = View.GONE
            } else {
                holder.item_sposlla_item_tips.text = bean.notifyMsg
                holder.item_sposlla_item_tips.visibility = View.VISIBLE
            }
        }
        // The listener is replaced on each bind, so a recycled holder reports the bean captured
        // for its current position.
        holder.item_sposlla_item_cancel.onTap {
            foo(bean)
        }
    }

    private fun getString(itemView: View, resId: Int): String {
        return itemView.resources.getString(resId)
    }

    /**
     * Empties the shared list and then copies listNew into it. If listNew is that same instance,
     * clear() runs first, so nothing is left to copy.
     */
    fun setData(listNew: ArrayList<SposllBean>) {
        list.clear()
        list.addAll(listNew)
        notifyDataSetChanged()
    }

    /**
     * The row views are looked up once when the holder is created, so binding does not repeat
     * findViewById calls.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        // LinearLayout
        val item_sposlla_index_layout: LinearLayout = view.findViewById(R.id.item_sposlla_index_layout)
        // 编号
        val item_sposlla_index: TextView = view.findViewById(R.id.item_sposlla_index)
        // 类型
        val item_sposlla_type: TextView = view.findViewById<TextViewTypeface>(R.id.item_sposlla_type)
        // 触发价
        val item_sposlla_trigger_price: TextView = view.findViewById<TextViewTypeface>(R.id.item_sposlla_trigger_price)
        // 数量
        val item_sposlla_item_num: TextView = view.findViewById<TextViewTypeface>(R.id.item_sposlla_item_num)
        // 提示
        val item_sposlla_item_tips: TextView = view.findViewById(R.id.item_sposlla_item_tips)
        // 取消按钮
        val item_sposlla_item_cancel: TextView = view.findViewById(R.id.item_sposlla_item_cancel)
        val item_sposlla_topView: LinearLayout = view.findViewById(R.id.item_sposlla_topView)
        val item_sposlla_middle_layout: LinearLayout = view.findViewById(R.id.item_sposlla_middle_layout)
    }
}
