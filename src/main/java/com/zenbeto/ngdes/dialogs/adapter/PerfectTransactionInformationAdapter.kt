/*
 * Binds each item's name and a status text chosen by its nameId and its boolean state. A false
 * state shows a pending label in colorBlue4 and makes the row clickable, and a click passes the
 * row's position to the foo callback. The view holder saves the status view's original color list
 * when it is inflated. Each bind restores that list first, because a recycled view would otherwise
 * keep the blue from an earlier row.
 */
package com.zenbeto.ngdes.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.PerfectTransactionInformation
import com.zenbeto.ngdes.utils.textColor

class PerfectTransactionInformationAdapter(
    private val dataSource: ArrayList<PerfectTransactionInformation.TransactionInformation>,
    private val foo: (pos: Int) -> Unit
) : RecyclerView.Adapter<PerfectTransactionInformationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_perfect_transaction_information, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = this.dataSource.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val code = dataSource.get(position)

        holder.nameTv.text = code.name

        // Restore the saved colors before any branch, so only branches with a false state end up
        // blue.
        holder.stateTv.setTextColor(holder.defaultStateColors)
        // The first four cases follow one pattern: a true state gets a completed label in the
        // default color, and a false state gets a pending or go-to-set label in blue.
        when (code.nameId) {
            R.string.labelBoundGoogleCode -> {
                if (code.state) {
                    holder.stateTv.text = holder.stateTv.context.getString(R.string.labelBound)
                } else {
                    holder.stateTv.text = holder.stateTv.context.getString(R.string.labelUnbound)
                    holder.stateTv.textColor(R.color.colorBlue4)
                }
            }
            R.string.labelPhone -> {
                if (code.state) {
                    holder.stateTv.text = holder.stateTv.context.getString(R.string.labelBound)
                } else {
                    holder.stateTv.text = holder.stateTv.context.getString(R.string.labelUnbound)
                    holder.stateTv.textColor(R.color.colorBlue4)
                }
            }
            R.string.AddCollectionMethod -> {
                if (code.state) {
                    holder.stateTv.text = holder.stateTv.context.getString(R.string.added)
                } else {
                    holder.stateTv.text = holder.stateTv.context.getString(R.string.notAdded)
                    holder.stateTv.textColor(R.color.colorBlue4)
                }
            }
            R.string.labelSetTradePassword -> {
                if (code.state) {
                    holder.stateTv.text = holder.stateTv.context.getString(R.string.labelSetDown)
                } else {
                    holder.stateTv.text =
                        holder.stateTv.context.getString(R.string.label_go_to_seting)
                    holder.stateTv.textColor(R.color.colorBlue4)
                }
            }
            // With state false, kycState refines the text. "1" shows authorizing, "4" shows
            // authorized, and any other non-null value shows the go-to-security label. A null
            // kycState assigns no text in this branch, but the blue color is still applied. For
            // example, state false with kycState "1" gives blue authorizing text on a clickable
            // row.
            R.string.labelRealName -> {
                if (code.state) {
                    holder.stateTv.text = holder.stateTv.context.getString(R.string.authorized)
                } else {
                    code.kycState?.let {
                        when (it) {
                            "1" -> holder.stateTv.text =
                                holder.stateTv.context.getString(R.string.authorizing)
                            "4" -> holder.stateTv.text =
                                holder.stateTv.context.getString(R.string.authorized)
                            else -> holder.stateTv.text = holder.stateTv.context.getString(R.string.labelGoSecurity)
                        }
                    }
                    holder.stateTv.textColor(R.color.colorBlue4)
                }
            }
        }
        // A listener is attached only for a false state. For a true state it is cleared, so a
        // recycled view does not keep a click handler from a pending row. The lambda captures the
        // position from this bind.
        if (!code.state) {
            holder.view.setOnClickListener {
                foo(position)
            }
        } else {
            holder.view.setOnClickListener(null)
        }
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val nameTv: TextView = view.findViewById(R.id.name)
        val stateTv: TextView = view.findViewById(R.id.state)
        /**
         * The colors are read at construction, before any bind has changed them, so they hold the
         * layout's own text colors.
         */
        val defaultStateColors = stateTv.textColors
    }
}
