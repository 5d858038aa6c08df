/*
 * Shows ScreenData entries as checkable text buttons, each checked when its entry's state flag is
 * true. Colors and background are chosen on every bind from GlobalValue.isNight(), so rows bound
 * after a theme change use the matching night or day style. Taps report only the row position,
 * through the optional foo callback set by setOnItemClick. The adapter never flips state itself,
 * so a visible check change needs screenData updated and the row rebound.
 */
package com.zenbeto.ngdes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.RecyclerView

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.bean.ScreenData
import com.zenbeto.ngdes.experimental.onTap

class ScreenViewAdapter(val screenData: ArrayList<ScreenData>): RecyclerView.Adapter<ScreenViewAdapter.ViewHolder>() {
    // 点击事件回调
    var foo: ((Int) -> Unit)? = null;

    inner class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        val item_screen_btn: AppCompatCheckedTextView = view.findViewById(R.id.item_screen_btn);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_screen_view,parent,false);
        return ViewHolder(view);
    }

    override fun getItemCount() = screenData.size;

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.item_screen_btn.setBackgroundResource(

            run {
                if (GlobalValue.isNight()!!) {
                    holder.item_screen_btn.setTextColor(
                        holder.item_screen_btn.resources.getColorStateList(
                            R.color.text_color_check_text_night
                        )
                    )
                    return@run R.drawable.background_check_f5f6f7_ffffff_night;
                } else {
                    holder.item_screen_btn.setTextColor(
                        holder.item_screen_btn.resources.getColorStateList(
                            R.color.text_color_check_text
                        )
                    )
                    return@run R.drawable.background_check_f5f6f7_ffffff;
                }
            }

        );

        val data = screenData[position];

        holder.item_screen_btn.text = data.name
        holder.item_screen_btn.isChecked = data.state;

        holder.view.onTap {
            // The position captured at bind time is passed, not the data item.
            foo?.invoke(position)
        }

    }

    fun setOnItemClick(foo: (Int) -> Unit) {
        this.foo = foo;
    }


}
