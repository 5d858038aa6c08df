package com.zenbeto.ngdes.ui.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.model.NewPerpetualTradeViewModel
import com.zenbeto.ngdes.model.PerpetualTradeViewModel
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.socket.socket.listener.AssetInfo
import com.zenbeto.ngdes.socket.socket.listener.CurrentOrderInfo
import com.zenbeto.ngdes.socket.socket.listener.EntrustInfo
import com.zenbeto.ngdes.socket.socket.listener.FundingRateInfo
import com.zenbeto.ngdes.socket.socket.listener.PositionInfo
import com.zenbeto.ngdes.socket.socket.listener.StopOrderInfo
import com.zenbeto.ngdes.ui.activity.CalculatorActivity
import com.zenbeto.ngdes.ui.activity.CompleteInstrumentAccountActivity
import com.zenbeto.ngdes.ui.activity.MarketDetailActivity
import com.zenbeto.ngdes.ui.activity.TransferActivity

class PerpetualTradeFragment : Fragment() {

    // Listeners are registered under this fragment's hash code
    private fun removeNetWeakListener() {
        // Both removals use the same key, so registration has to use exactly hashCode().toString()
        // for either listener to be removed.
        SocketUtil.removeNetWeakListener(hashCode().toString())
        SocketUtil.removeNetNormalListener(hashCode().toString())
    }

    private fun setFragmentNotData() {
        try {
            // Indices 0 to 2 follow the order of fragments. If one call throws, the later ones are
            // skipped because the whole block shares a single catch.
            checkFragments(0) { it.initData(null) }
            checkFragments(1) { it.initData(null) }
            checkFragments(2) { it.initData(null) }
        } catch (e: Exception) {

        }
    }

    internal fun toKLineActivity() {
        val intent = Intent(context, MarketDetailActivity::class.java)
        intent.putExtra("EXTRA_MARKET_ID", GlobalValue.selectMarketId)
        // The result comes back tagged with request code 108.
        startActivityForResult(intent, 108)
    }

    internal fun toCalculatorActivity() {
        val intent = Intent(context, CalculatorActivity::class.java)
        intent.putExtra("EXTRA_MARKET_ID", GlobalValue.selectMarketId)
        startActivity(intent)
    }

    internal fun toInstrumentAccountActivity() {
        try {
            GlobalValue.checkLogin({
                // context!! throws if the fragment is detached by the time the login callback
                // runs.
                CompleteInstrumentAccountActivity.startActivity(context!!, GlobalValue.selectMarketId)
            }, {
            })
        } catch (e: Exception) {

        }
    }

    private fun toTransfer() {
        GlobalValue.checkLogin({
            TransferActivity.startActivity(context!!, 2)
        }, {
        })
    }

    /**
     * 获取资金费率
     */
    private fun fundingRate() {

    }

    private val DEFAULT_LASTPRICE_MARKET: String
            by lazy {
                // Lazy, so the first page's first price is read only once and never refreshed. An
                // empty page falls back to "0".
                GlobalValue.getRmbChange(entrustInfo.currentPage.data.firstOrNull()?.price
                        ?: "0")
            }

    private val assetInfo: AssetInfo by lazy {
        AssetInfo()
    }

    private val currentOrderInfo: CurrentOrderInfo by lazy {
        CurrentOrderInfo()
    }

    private val entrustInfo: EntrustInfo by lazy {
        EntrustInfo()
    }

    /**
     * Order is setting, entrust, position. dataSource lists matching titles in the same order.
     */
    private val fragments: ArrayList<Fragment>
            by lazy {
                arrayListOf(
                        SetscalpingFragment.newInstance(),
                        EntrustFragment.newInstance(),
                        PositionFragment.newInstance()
                )
            }

    private val fundingRate: FundingRateInfo
            by lazy {
                FundingRateInfo()
            }

    internal val perpetualTradeViewModel: NewPerpetualTradeViewModel by lazy {
        // Scoped to this fragment, so it survives configuration changes. First access must happen
        // after the fragment is attached, or ViewModelProvider throws.
        ViewModelProvider(this).get(NewPerpetualTradeViewModel::class.java)
    }

    private val positionInfo: PositionInfo by lazy {
        PositionInfo()
    }

    private val stopOrderInfo: StopOrderInfo by lazy {
        StopOrderInfo()
    }

    internal val viewModel: PerpetualTradeViewModel by lazy {
        ViewModelProvider(this).get(PerpetualTradeViewModel::class.java)
    }

    private fun screenData(isShowAll: Boolean) {

    }

    private fun setPositionFirePrice() {

    }

    val dataSource: ArrayList<String>
            by lazy {
                arrayListOf(
                        GlobalValue.getString(R.string.setting_take_stop),
                        GlobalValue.getString(R.string.entrust_order),
                        GlobalValue.getString(R.string.position_order)
                )
            }

    class MOnFocusChangeListener(val layout: View) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Blue outline while focused, grey when focus is lost.
            layout.setBackgroundResource(if (hasFocus) R.drawable.background_line_blue else R.drawable.background_edit_grey)
        }
    }

    companion object {
        fun instance(): PerpetualTradeFragment {
            return PerpetualTradeFragment()
        }
    }
}
