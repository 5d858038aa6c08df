/*
 * Shows a list of network domains as rows, each with a check box, a numbered name and a status
 * text built from the domain's measured speed. A row is checked when AppClient.base_http_url
 * contains that domain. The adapter keeps the list passed in, and setData replaces its contents in
 * place and redraws every row. Tapping a row passes its netWorkDomain to the onClick callback
 * given at construction. The adapter itself never changes which row is checked.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.network.AppClient
import com.zenbeto.ngdes.bean.netWorkDomain
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.textColor

class NetworkSwitchAdapter(private val list: ArrayList<netWorkDomain>,val onClick : (data: netWorkDomain) -> Unit) : RecyclerView.Adapter<NetworkSwitchAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworkSwitchAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_network_switch, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: NetworkSwitchAdapter.ViewHolder, position: Int) {
        // Any exception while binding is caught and dropped, so the row keeps whatever was set
        // before the failure.
        try {

            val data = list[position]

            holder.apply {
                // Matching is by substring, so a domain counts as selected if it appears anywhere
                // in the current base URL.
                item_check_box.isChecked = AppClient.base_http_url.contains(data.domain)
                // Rows are numbered from one: position 0 shows the name label followed by 1.
                item_check_box_name.text =
                    view.context.getString(R.string.labelNetWorkName) + (position + 1);

                item_check_box_state_name.text = view.run {
                    // A speed of -1 shows the time-out label and 0 shows the checking label. Any
                    // other value, for example 120, shows the delay label, 120 and the
                    // milliseconds label, separated by spaces.
                    when (data.speed) {

                        -1L -> {
                            resources.getString(R.string.labelTimeOut)
                        }

                        0L -> {
                            context.getString(R.string.labelSpeedChecking)
                        }

                        else -> {
                            resources.getString(R.string.labelNetDelay) + " " + data.speed + " " + resources.getString(
                                R.string.labelSpeedMillis
                            )
                        }
                    }
                }


                val index = AppClient.base_http_url.contains(data.domain)
                // The selected row's name is blue. Other rows use the night or day text color,
                // chosen by GlobalValue.isNight() at bind time.
                item_check_box_name.textColor(
                    if (index) {
                        R.color.colorBlue
                    } else {
                        if (GlobalValue.isNight()!!) {
                            R.color.text_000000_night
                        } else {
                            R.color.text_000000
                        }
                    }
                )

            }

            holder.view.onTap {
                onClick(data)
            }

        } catch (_: Exception) {
        }
    }

    /**
     * 设置数据
     */
    fun setData(list:ArrayList<netWorkDomain>){
        this.list.clear();
        this.list.addAll(list);
        // Every row is rebound, so check marks and colors follow any change to the base URL made
        // before this call.
        notifyDataSetChanged();
    }

    inner class ViewHolder(val view:View) : RecyclerView.ViewHolder(view) {
        val item_check_box : CheckBox = view.findViewById(R.id.item_check_box)
        val item_check_box_name : TextView = view.findViewById(R.id.item_check_box_name)
        val item_check_box_state_name : TextView = view.findViewById(R.id.item_check_box_state_name)
    };

}
