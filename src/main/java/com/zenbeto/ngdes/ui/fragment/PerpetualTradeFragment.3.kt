package com.zenbeto.ngdes.ui.fragment

import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.ExamplePagerAdapter
import com.zenbeto.ngdes.dialogs.StopProfitStopLossTipsDialog
import com.zenbeto.ngdes.views.MTabLayout
import com.zenbeto.ngdes.views.PerpetualTradeScrollView

class PerpetualTradeFragment : Fragment() {

    // 滑动超过tob_layout.height
    private var tobLayoutHeight: Int = 0

    // 滑动到顶部-处理-合约交易界面
    private var mUpScrollY = 0

    /**
     * Handed to every child page through the last callback argument, so all pages share one
     * instance.
     */
    val mRecyclerViewLiveData: MutableLiveData<RecyclerView?> by lazy {
        MutableLiveData<RecyclerView?>()
    }

    private fun stopProfitStopLossTips() {
        // 描述提示框
        try {
            // If the dialog cannot be shown, the failure is silently ignored.
            val d = StopProfitStopLossTipsDialog(getString(R.string.title_tips_stop_profit_stop_loss_rule_description), StopProfitStopLossTipsListener())
            d.show(childFragmentManager)
        } catch (e: Exception) {
        }
    }

    // 初始化子fragment ViewPager
    private fun initViewPager() {
        // The fragment list must be filled before the adapter below receives it.
        initFragments()

        val tabLayout = requireView().findViewById<MTabLayout?>(R.id.perpetual_tab_MTabLayout)
        if (null != tabLayout) {
            val viewPager = requireView().findViewById<ViewPager>(R.id.perpetual_view_pager)
            tabLayout.setViewPagerListener(viewPager)
        }

        val viewPager = requireView().findViewById<ViewPager>(R.id.perpetual_view_pager)
        // Keeps all three tab pages alive so switching tabs does not recreate them.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = ExamplePagerAdapter(childFragmentManager, getFragments(), resources.getStringArray(R.array.perpetualTabsNew))

        val rootLayoutLayout = requireView().findViewById<LinearLayout>(R.id.perpetual_tab_layout_layout)

        rootLayoutLayout.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Any exception abandons this pass. The listener stays attached and retries on
                    // the next layout.
                    try {
                        // 游客模式下
                        var btnHeight = 0
                        // When not logged in, the height of perpetual_order_about_profit is
                        // subtracted from the top offset.
                        if (false == GlobalValue.isLogin()) {
                            btnHeight = requireView().findViewById<TextView>(R.id.perpetual_order_about_profit)!!.height
                        }

                        // Reset so each pass recomputes from current heights instead of adding to
                        // the last result.
                        tobLayoutHeight = 0

                        val rootLayoutHeight = requireView().findViewById<LinearLayout>(R.id.root_layout).height
                        val titleLayoutHeight = requireView().findViewById<RelativeLayout>(R.id.perpetual_title_layout).height
                        val tabLayoutHeight = requireView().findViewById<MTabLayout>(R.id.perpetual_tab_MTabLayout).height
                        tobLayoutHeight = requireView().findViewById<LinearLayout>(R.id.perpetual_top_layout).height - btnHeight
                        // Scales 35 units from a 750-unit-wide design to the screen width, e.g. a
                        // 1080 px width gives 1080 / 750 * 35 = 50.4, truncated to 50.
                        tobLayoutHeight += (GlobalValue.point.x / 750f * 35f).toInt()
                        // 设置ViewPager高度
                        requireView().findViewById<ViewPager>(R.id.perpetual_view_pager)!!.layoutParams =
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rootLayoutHeight - titleLayoutHeight - tabLayoutHeight)

                        // 设置ScrollView 顶部偏移高度
                        requireView().findViewById<PerpetualTradeScrollView>( R.id.scroller_layout)!!.setTopViewHeight(tobLayoutHeight)

                        // 获取屏幕坐标点
                        if (0 == mUpScrollY) {
                            val ivPoint = IntArray(2)
                            requireView().findViewById<Button>( R.id.perpetual_order_btn).getLocationOnScreen(ivPoint)
                            val x = ivPoint!![0]
                            val y = ivPoint!![1]

                            // Only computed while still 0. It sums the listed heights, 50 scaled
                            // units (72 px at 1080 px width) and the status bar, then subtracts
                            // the order button's on-screen y.
                            mUpScrollY =
                                requireView().findViewById<LinearLayout>( R.id.perpetual_top_sv_layout).height +
                                        requireView().findViewById<RelativeLayout>( R.id.perpetual_title_layout).height +
                                        requireView().findViewById<LinearLayout>( R.id.perpetual_available_root_layout).height +
                                        (GlobalValue.point.x / 750f * 50f).toInt() +
                                        GlobalValue.statusBarHeight -
                                        y
                        }

                        // The listener stays attached until mUpScrollY is nonzero, so everything
                        // above reruns on every layout pass until then. A result of exactly 0 is
                        // treated as not yet measured.
                        if (0 != mUpScrollY) {
                            requireNotNull(requireView().findViewById<LinearLayout>( R.id.perpetual_tab_layout_layout)) { "Required value was null." }.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }

                    } catch (e: Exception) {}
                }
            })

        requireView().findViewById<ViewPager>( R.id.perpetual_view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Positions follow the order the pages are added in initFragments.
                when (position) {
                    0 -> {
                        getCurrentPositionData()
                    }

                    1 -> {
                        getCurrentOrderData()
                    }

                    2 -> {
                        getStopProfitAndStopLossData()
                    }
                }
                recyclerViewReset()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    // 初始化tabs页fragment
    private fun initFragments() {
        // Cleared first so a repeated init does not append duplicate pages.
        getFragments()!!.clear()

        val fragment1 = MyPositionFragment()
        val fragment2 = CurrentOrderFragment()
        val fragment3 = StopProfitAndStopLossFragment()

        getFragments()!!.add(fragment1)
        getFragments()!!.add(fragment2)
        getFragments()!!.add(fragment3)

        // Callbacks can only be attached once all three pages exist.
        setTabsPageCallBack()
    }

    // 子页面-回调
    private fun setTabsPageCallBack() {
        // The casts below depend on indices 0 to 2 holding the exact types added in initFragments.
        if (null != getFragments() && getFragments()!!.size > 2) {
            // 持仓回调
            (getFragments()!![0] as MyPositionFragment).setCallBack({ isShowAll -> screenData(isShowAll) },
                { tpb -> stopPriceBtn(tpb) },
                { tpb -> stopLossBtn(tpb) },
                { tpb -> closePositionBtn(tpb) },
                { closeAPositionAll() },
                { tpb -> itemOrderLeverageClick(tpb) },
                { costomerPositionPair -> getStopOrdersByInstrument(costomerPositionPair!!, "1") },
                { costomerPositionPair -> getStopOrdersByInstrument(costomerPositionPair!!, "2") }) { mRecyclerViewLiveData }

            // 委托回调
            (getFragments()!![1] as CurrentOrderFragment).setCallBack({ tcob -> revokeOrder(tcob) },
                { cancelAllOrder() }) { mRecyclerViewLiveData }

            (getFragments()!![2] as StopProfitAndStopLossFragment).setCallBack({ stopOrder -> stopProfitAndStopLossRevokeOrder(stopOrder!!) },
                { cancelAllPlanOrder() }) { mRecyclerViewLiveData }
        }
    }
}
