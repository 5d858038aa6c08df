/*
 * Lists country entries as rows showing name and code, and hands the tapped SelectCountryCodeBean
 * to the foo callback. setData empties and refills the list held by the adapter, then redraws the
 * whole list.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.SelectCountryCodeBean
import com.zenbeto.ngdes.utils.onClick

class SelectCountryCodeAdapter(val list : ArrayList<SelectCountryCodeBean>, val foo: (SelectCountryCodeBean) -> Unit) :  RecyclerView.Adapter<SelectCountryCodeAdapter.ViewHolder>(){

    inner class ViewHolder(val view : View) :  RecyclerView.ViewHolder(view) {
        val item_select_country_name :  TextView = view.findViewById(R.id.item_select_country_name)
        val item_select_country_code :  TextView = view.findViewById(R.id.item_select_country_code)
    };

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_country_code,parent,false)
        return ViewHolder(view);
    }

    override fun getItemCount() = list.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = list[position];
        holder.item_select_country_name.text = data.name;
        holder.item_select_country_code.text = data.code;

        // The listener captures the bound item, so a recycled view reports whichever entry it last
        // showed.
        holder.view.onClick {
            foo(data);
        }
    }

    /**
     * 设置数据
     */
    fun setData(country: List<SelectCountryCodeBean>) {
        // Clearing and refilling in place keeps the same list object the constructor received, so
        // the caller's reference to it sees the new contents too.
        list.clear();
        list.addAll(country);
        notifyDataSetChanged();
    }
}
