/*
 * Shows the supported languages as a list of checkbox rows and marks the one that matches the
 * app's current locale. A row counts as current when its locale string contains both the language
 * and the country of the app locale. That row's name is drawn in blue, and the others use the
 * themed text colour. Tapping a row that is not checked passes the bean and its position to
 * onItemClickListener. Tapping the checked row does nothing.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.SupportLanguageBean
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.getAppLocale
import com.zenbeto.ngdes.utils.textColor

class LanguageAdapter(
    private val list: ArrayList<SupportLanguageBean>,
    val onItemClickListener: (SupportLanguageBean,Int) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val item_check_box: CheckBox = view.findViewById(R.id.item_check_box)
        val item_check_box_name: TextView = view.findViewById(R.id.item_check_box_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_language, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val supportLanguageBean = list[position]
            // The app locale is read again on every bind, so a redraw after the locale changes
            // moves the check mark.
            val constantLocale = NgdesApplication.getInstance().getAppLocale()
            holder.item_check_box.apply {
                // This is a substring test: a locale string of "zh_CN" is checked when the app
                // language is "zh" and the country is "CN".
                isChecked =
                    supportLanguageBean.locale.contains(constantLocale.language) && supportLanguageBean.locale.contains(
                        constantLocale.country
                    )
            }
            holder.item_check_box_name.apply {
                text = supportLanguageBean.language
                // The colour follows the check state set just above, so that state must be set
                // before this line.
                textColor(if (holder.item_check_box.isChecked) R.color.colorBlue else if (GlobalValue.isNight()!!) R.color.text_000000_night else R.color.text_000000)
            }
            // position is captured at bind time and reported as it was when the row was last
            // bound.
            holder.view.onTap {
                if (!holder.item_check_box.isChecked) {
                    onItemClickListener(supportLanguageBean,position)
                }
            }
        }catch (e:Exception){
            // a row that fails to bind is left as it is
        }
    }

    /**
     * Replaces the rows in place in the list the adapter already holds, then redraws all of them.
     */
    fun setData(list: ArrayList<SupportLanguageBean>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

}
