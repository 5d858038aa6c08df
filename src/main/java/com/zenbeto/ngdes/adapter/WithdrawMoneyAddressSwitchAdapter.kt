/*
 * Shows withdrawal addresses in a RecyclerView and reports the one the user taps. Rows are bound
 * from the list held by the adapter. setData refills that list in place and getData returns it, so
 * the caller and the adapter share one ArrayList object.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.AssetOutCoinAddressBean
import com.zenbeto.ngdes.utils.onClick

/**
 * 提现币种选择地址列表
 */
class WithdrawMoneyAddressSwitchAdapter(
    val list: ArrayList<AssetOutCoinAddressBean>,
    val onItemClickListener: (AssetOutCoinAddressBean) -> Unit
) : RecyclerView.Adapter<WithdrawMoneyAddressSwitchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_address_switch, parent, false)
    )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        // A null or empty remark shows the label_my_address string instead.
        holder.address_switch_remarks.text =
            if (bean.remark.isNullOrEmpty()) holder.address_switch_remarks.resources.getString(R.string.label_my_address)
            else bean.remark
        // A null chain type is formatted into labelWhichChain as "OMNI".
        holder.address_switch_chain_type.text = holder.address_switch_chain_type.resources.getString(
            R.string.labelWhichChain, bean.chainType ?: "OMNI"
        )
        holder.address_switch_address.text = bean.coinAddr
        // The whole row is the click target, and the listener receives the bean bound at this
        // position.
        onClick(holder.view) {
            onItemClickListener.invoke(bean)
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val address_switch_remarks: TextView = view.findViewById(R.id.address_switch_remarks)
        val address_switch_chain_type: TextView = view.findViewById(R.id.address_switch_chain_type)
        val address_switch_address: TextView = view.findViewById(R.id.address_switch_address)
    }

    /**
     * Clears before copying, so passing the same list object that the adapter holds leaves it
     * empty. notifyDataSetChanged then redraws every row.
     */
    fun setData(listNew: ArrayList<AssetOutCoinAddressBean>) {
        list.clear()
        list.addAll(listNew)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, so changes made through it are not shown until setData or a notify
     * call.
     */
    fun getData(): ArrayList<AssetOutCoinAddressBean> {
        return list
    }
}
