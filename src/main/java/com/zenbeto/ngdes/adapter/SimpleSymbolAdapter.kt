/*
 * Shows SimpleBean items as rows of a mark icon and a text. Each row shows one of two icons,
 * chosen by the item's state flag, next to its content. The list given at construction is the only
 * data source, and rows have no click handling.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.SimpleBean

public class SimpleSymbolAdapter(private val list: ArrayList<SimpleBean>): RecyclerView.Adapter<SimpleSymbolAdapter.ViewHolder>() {
    inner class  ViewHolder(val view : View): RecyclerView.ViewHolder(view) {
        val item_simple_symbol_ic : ImageView = view.findViewById(R.id.item_simple_symbol_ic);
        val item_simple_symbol_content : TextView = view.findViewById(R.id.item_simple_symbol_content);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleSymbolAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_symbol,parent,false);
        return ViewHolder(view);
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception while binding is caught and dropped, leaving the row as far as it was
        // bound.
        try{
            val data = list[position]
            // A true state shows icon_check_mark and false shows icon_difference, set as the icon
            // view's background rather than its image source.
            holder.item_simple_symbol_ic.setBackgroundResource(if(data.state) (R.mipmap.icon_check_mark) else (R.mipmap.icon_difference));
            holder.item_simple_symbol_content.text = data.content;

        }catch (_:Exception){}
    }
}
