/*
 * Shows five fixed stop-profit/stop-loss tips as a list under an optional title, and calls the
 * supplied listener when confirm is tapped, then closes. The title and the listener come through
 * the constructor, not through the arguments.
 */
package com.zenbeto.ngdes.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.StopProfitStopLossTipsAdapter
import com.zenbeto.ngdes.base.BaseDialogNew
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.views.MaxHeightRecyclerView

class StopProfitStopLossTipsDialog(
    val title: String?,
    val listener: PerpetualHistoricalRecordsDialog.OnClickListener?
) : BaseDialogNew() {

    companion object {
        const val TAG_SHOW_CONFIRM = "TAG_SHOW_CONFIRM"
    }

    /**
     * Created on first use with an empty list; onActivityCreated attaches it to the list view and
     * then fills it with the tips.
     */
    private val adapter by lazy {
        StopProfitStopLossTipsAdapter(mutableListOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_stop_profit_stop_loss, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null or empty title hides the title view instead of showing blank text.
        if (title.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.titleTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.titleTv).text = title
        }

        // The tips appear in this order, one row each.
        val tips = mutableListOf<String>()
        tips.add(getString(R.string.tips_stop_profit_stop_loss_tips1))
        tips.add(getString(R.string.tips_stop_profit_stop_loss_tips2))
        tips.add(getString(R.string.tips_stop_profit_stop_loss_tips3))
        tips.add(getString(R.string.tips_stop_profit_stop_loss_tips4))
        tips.add(getString(R.string.tips_stop_profit_stop_loss_tips5))

        requireView().findViewById<MaxHeightRecyclerView>(R.id.contentTv).adapter = adapter
        adapter.setData(tips)

        // The listener is called before dismiss; with a null listener the tap only closes the
        // dialog.
        requireView().findViewById<TextView>(R.id.confirm).setOnClickListener {
            listener?.confirmClickListener()
            dismiss()
        }

        // 防穿透
        requireView().findViewById<LinearLayout>(R.id.root_layout).onClick { }
    }

    /**
     * Pausing closes the dialog, so it is not still open when the screen resumes.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    interface OnClickListener {
        // 确定
        fun confirmClickListener()
    }
}
