/*
 * Shows a centred dialog that outside taps can cancel, with a line chart of the rate list passed
 * to the constructor and a list that starts with only the first rate. The list is bound to a
 * lazily built adapter, and tapping the expand button gives that adapter the full list.
 * onCreateView inflates the layout, then onActivityCreated wires the views, and the chart colours
 * follow the global night-mode flag.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.bean.RateStatementBean
import com.zenbeto.ngdes.dialogs.adapter.BalanceProfitTrendAdapter
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.views.LineChartManager

class AssetBalanceProfitTrendDialog(private var rateList : ArrayList<RateStatementBean> = ArrayList()) : BaseGravityDialog(Gravity.CENTER) {
    companion object{
        const val TAG_BALANCE_PROFIT_TREND = "TAG_BALANCE_PROFIT_TREND"
        /**
         * Builds the dialog with an empty arguments Bundle; the rate list travels through the
         * constructor, not the Bundle.
         */
        fun instance(rateList : ArrayList<RateStatementBean>) = AssetBalanceProfitTrendDialog(rateList).also { it.arguments = Bundle() }
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View? {
        dialog?.setCanceledOnTouchOutside(true)
        return android.view.View.inflate(context, R.layout.dialog_asset_balance_profit_trend, null)
    }

    /**
     * Created on first access in onActivityCreated and reused when the expand button replaces its
     * data.
     */
    private val mAdapter by lazy { BalanceProfitTrendAdapter() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        with(requireView()) {
            this.findViewById<ImageView>(R.id.closeImage)!!.onTap { dismiss() }
            // The no-op listener makes the root clickable, so taps on it are consumed instead of
            // passing through.
            this.findViewById<RelativeLayout>(R.id.rootView)!!.setOnClickListener {  }
            // The collapsed view lists only the first rate, or nothing when rateList is empty.
            mAdapter.setData(ArrayList(rateList.take(1)))
            this.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = mAdapter
            val lineChartManager = LineChartManager(requireContext(), this.findViewById<LineChart>(R.id.lineChart)!!)

            // The chart gets the full list in both branches; only the last two colour resources
            // switch between night and day variants, and the label argument is empty.
            if (GlobalValue.isNight!!) {
                lineChartManager.showLineChart(rateList,"",resources.getColor(R.color.colorBlue),resources.getColor(R.color.text_909399_night),resources.getColor(R.color.line_ebeef5_night))
            }else{
                lineChartManager.showLineChart(rateList,"",resources.getColor(R.color.colorBlue),resources.getColor(R.color.text_909399),resources.getColor(R.color.line_ebeef5))
            }

            val bundle = arguments
            // Expanding hides the button and shows the whole rate list
            this.findViewById<AppCompatButton>(R.id.hideCheckBox)!!.onTap {
                val it = this.findViewById<AppCompatButton>(R.id.hideCheckBox)!!
                it.visibility = View.GONE
                mAdapter.setData(rateList)
            }
        }
    }
}
