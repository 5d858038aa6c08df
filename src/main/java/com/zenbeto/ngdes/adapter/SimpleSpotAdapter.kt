/*
 * Shows SimpleBean items as rows of an icon and a text, and binding fills only the text from each
 * item's content. The icon keeps whatever the item_simple_spot layout gives it. The list is fixed
 * at construction, and the adapter has no click handling.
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

public class SimpleSpotAdapter (private val list :ArrayList<SimpleBean>) : RecyclerView.Adapter<SimpleSpotAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_simple_spot_ic : ImageView = view.findViewById(R.id.item_simple_spot_ic);
        val item_simple_spot_content :TextView = view.findViewById(R.id.item_simple_spot_content);

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleSpotAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_spot, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception during binding is caught and ignored, so a recycled row keeps its previous
        // text.
        try{
            val data = list[position]
            holder.item_simple_spot_content.text = data.content;
        }catch (_:Exception){

        }
    }
}
