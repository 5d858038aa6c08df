/*
 * Lists announcements, followed by one extra footer row that is always last. The view type of each
 * item comes from its own itemViewType: 1 selects the top layout, which has a title and tag, and 0
 * selects the normal layout, which also has a time. The footer position gets type 2, which creates
 * the bottom layout, and nothing is bound into it. A tapped row passes its bean to the
 * OnClickListener. setData appends rows, while clear empties the list without redrawing it.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.AnnounceListBean
import com.zenbeto.ngdes.utils.clicks

class InformationAdapter(
    val data: ArrayList<AnnounceListBean>,
    val listener: OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The holder for top rows has no time view, so setTopViewData leaves the update time out.
     */
    inner class TopViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textTitle: TextView = view.findViewById(R.id.textTitle)
        val textInformationType: TextView = view.findViewById(R.id.textInformationType)
    }

    /**
     * The footer holder has no views to fill, and onBindViewHolder never binds it.
     */
    inner class BottomViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textTitle: TextView = view.findViewById(R.id.textTitle)
        val textInformationType: TextView = view.findViewById(R.id.textInformationType)
        val textTime: TextView = view.findViewById(R.id.textTime)
    }

    override fun getItemCount(): Int {
        // The +1 is the footer, so an empty list still shows one row.
        return data.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 items, positions 0 to 2 report their own itemViewType and position 3 reports 2
        // for the footer.
        return if (position == data.size) {
            2
        } else {
            data[position].itemViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 1 or 0, including the footer's 2, creates the bottom layout.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_information_top, parent, false)
                TopViewHolder(view)
            }
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_information, parent, false)
                ViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_information_bottom, parent, false)
                BottomViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer position has no item behind it and is skipped.
        if (position != data.size) {
            val item = data[position]
            when (holder) {
                is TopViewHolder -> {
                    setTopViewData(holder, item)
                }
                else -> {
                    // This relies on every item that is not a top row having itemViewType 0, so
                    // that its holder is a ViewHolder.
                    val viewHolder = holder as ViewHolder
                    setViewData(viewHolder, item)
                }
            }
        }
    }

    private fun setViewData(holder: ViewHolder, item: AnnounceListBean) {
        holder.textTitle.text = item.title
        holder.textInformationType.text = item.tag
        holder.textTime.text = item.updateTime

        // The bean is stored as the row's tag, and the click listener is set again on each bind so
        // a recycled row reports the item it now shows.
        holder.view.tag = item
        holder.view.clicks {
            listener.onClick(item)
        }
    }

    private fun setTopViewData(holder: TopViewHolder, item: AnnounceListBean) {
        holder.textTitle.text = item.title
        holder.textInformationType.text = item.tag

        holder.view.tag = item
        holder.view.clicks {
            listener.onClick(item)
        }
    }

    /**
     * Adds the rows after the existing ones; clear has to be called first to replace the list.
     */
    fun setData(list: ArrayList<AnnounceListBean>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * No notify happens here, so the empty list is only drawn after a later setData or another
     * refresh.
     */
    fun clear() {
        data.clear()
    }

    interface OnClickListener {
        fun onClick(information: AnnounceListBean)
    }
}
