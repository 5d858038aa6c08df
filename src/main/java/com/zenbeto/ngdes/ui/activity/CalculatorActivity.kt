/*
 * Shows three calculator fragments in a ViewPager under a MagicIndicator tab bar, with a title
 * button that opens a single-choice dialog for picking a market. The market list is built from the
 * keys of PriceDecimalsUtil.mapPriceDecimals. A chosen market's contract value, price decimals and
 * maximum leverage are pushed into the fragments, which are then cleared. At startup the same
 * values are read from the market id in the intent and passed to every fragment through one shared
 * Bundle. initTabLayout fills dataSource before calling initFragments, because the leverage
 * fallback there reads dataSource[0].
 */
package com.zenbeto.ngdes.ui.activity

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.ExamplePagerAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.ui.fragment.CalculatorCloseAPositionPriceFragment
import com.zenbeto.ngdes.ui.fragment.CalculatorForceCloseAPositionFragment
import com.zenbeto.ngdes.ui.fragment.CalculatorProfitAndLossFragment
import com.zenbeto.ngdes.utils.PriceDecimalsUtil
import com.zenbeto.ngdes.views.MColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class CalculatorActivity : SkinBaseActivity() {
    companion object {
        /**
         * Intent extra holding the full market key, suffix included, used as a lookup key into the
         * PriceDecimalsUtil maps.
         */
        const val EXTRA_MARKET_ID = "EXTRA_MARKET_ID"
        /**
         * This key and the next are Bundle argument keys written into every fragment's arguments
         * by initFragments.
         */
        const val EXTRA_PRICE_DECIMALS = "EXTRA_PRICE_DECIMALS"
        const val EXTRA_VOLUMEMULTIPLE = "EXTRA_VOLUMEMULTIPLE"
    }


    /**
     * Holds the three tabs in fixed order, and selected() casts by index, so index 0, 1 and 2 must
     * stay the profit-and-loss, close-price and force-close fragments.
     */
    private val fragments: ArrayList<Fragment> by lazy { ArrayList<Fragment>() }
    /**
     * Market names with the last four characters stripped, filled once in initTabLayout; dialog
     * positions index straight into this list.
     */
    private val dataSource: ArrayList<String> by lazy { ArrayList<String>() }
    /**
     * Contract value kept as a string; it stays "0.01" when the extra is missing or its lookup
     * throws.
     */
    private var volumemultiple = "0.01"
    private var priceDecimals = 1
    /**
     * Built on the first tap and reused afterwards, so later taps show the same instance.
     */
    private var dialog: SingleChoiceDialog? = null

    override fun init() {
        initTabLayout()


        findViewById<LinearLayout>(R.id.calculator_title_right_layout).onTap {
            if (dialog == null) {
                dialog = SingleChoiceDialog.newInstance(
                    "",
                    dataSource,
                    object : SingleChoiceDialog.OnSelectedListener {
                        override fun selected(position: Int) {
                            try {
                                // The key is rebuilt by appending "PERP", so a dialog entry "ETH"
                                // is looked up as "ETHPERP"; this matches only keys that ended in
                                // that suffix.
                                val selectMarket = dataSource[position]
                                val market = selectMarket + "PERP"
                                findViewById<TextView>(R.id.calculator_title_right_tv).let {
                                    it.text = selectMarket
                                }

                                // A market absent from contractValueMap gives the text "null" here
                                // instead of an exception.
                                volumemultiple = PriceDecimalsUtil.contractValueMap[market].toString()
                                // The !! throws for an unknown market, and the catch below then
                                // swallows it. By that point the title and volumemultiple have
                                // already changed, but no fragment has been updated.
                                priceDecimals = PriceDecimalsUtil.mapPriceDecimals[market]!!.toInt()
                                // A missing leverage entry reaches the first fragment as -1.
                                val maxLeverage: Int? = PriceDecimalsUtil.mapMaxLeverage[market]
                                (fragments[0] as CalculatorProfitAndLossFragment).maxLeverage = maxLeverage ?: -1
                                (fragments[0] as CalculatorProfitAndLossFragment).volumemultiple = volumemultiple
                                (fragments[1] as CalculatorCloseAPositionPriceFragment).volumemultiple = volumemultiple
                                (fragments[2] as CalculatorForceCloseAPositionFragment).volumemultiple = volumemultiple
                                (fragments[0] as CalculatorProfitAndLossFragment).priceDecimals = priceDecimals
                                (fragments[1] as CalculatorCloseAPositionPriceFragment).priceDecimals = priceDecimals
                                (fragments[2] as CalculatorForceCloseAPositionFragment).priceDecimals = priceDecimals
                                (fragments[0] as CalculatorProfitAndLossFragment).clear()
                                (fragments[1] as CalculatorCloseAPositionPriceFragment).clear()
                                (fragments[2] as CalculatorForceCloseAPositionFragment).clear()


                            } catch (e: Exception) {

                            }
                        }
                    }
                )
            }
            // Shown through the activity's fragment manager on every tap, including the first.
            dialog!!.show(supportFragmentManager)
        }

        findViewById<LinearLayout>(R.id.calculator_title_go_back).onTap {
            finish()
        }
    }


    override fun setLayout(): Int {
        return R.layout.activity_calculator
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

    }


    /**
     * 初始化切换
     */
    private fun initTabLayout() {
        // Each key loses its final four characters, for example "BTCPERP" becomes "BTC". Entries
        // keep the map's iteration order.
        for (mutableEntry in PriceDecimalsUtil.mapPriceDecimals) {
            dataSource.add(
                mutableEntry.key.subSequence(
                    0,
                    mutableEntry.key.length - 4
                ).toString()
            )
        }

        try {
            // The !! throws when no market id was passed, and the empty catch then keeps the
            // default 0.01 and 1 and the layout's title text.
            val marketId: String = intent.getStringExtra(EXTRA_MARKET_ID)!!
            marketId.let {

                findViewById<TextView>(R.id.calculator_title_right_tv).let {
                    // Every occurrence of "PERP" is removed for display, not just a trailing one.
                    it.text = marketId.replace("PERP", "")
                }

                volumemultiple = PriceDecimalsUtil.contractValueMap[marketId].toString()
                priceDecimals = PriceDecimalsUtil.mapPriceDecimals[marketId]!!.toInt()
            }
        } catch (e: Exception) {

        }

        // Runs only after dataSource and the extras are loaded, so the fragment arguments carry
        // the resolved values.
        initFragments()

        // Tab count and labels come from calculatorTabs. The pager adapter below is given the
        // separate perpetualTabs array as its titles.
        val mDataList = ArrayList<String>()
        val titles = resources.getStringArray(R.array.calculatorTabs)
        mDataList.addAll(titles)
        val mAdapter = ExamplePagerAdapter(
            supportFragmentManager,
            fragments,
            resources.getStringArray(R.array.perpetualTabs)
        )
        findViewById<ViewPager>(R.id.calculator_view_pager).adapter = mAdapter
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = MColorTransitionPagerTitleView(context)
                val isNight = GlobalValue.isNight()

                // The night flag selects the night grey for unselected titles; the selected color
                // is blue in both modes.
                val normalColor =
                    if (isNight!!) resources.getColor(R.color.text_909399_night) else resources.getColor(
                        R.color.text_909399
                    )

                // Each title is a third of the width held in GlobalValue.point.x, so three tabs
                // fill that width.
                simplePagerTitleView.width = (GlobalValue.point.x / 3f).toInt()
                simplePagerTitleView.normalColor = normalColor
                simplePagerTitleView.selectedColor = resources.getColor(R.color.colorBlue)
                // The size unit is millimetres, not sp, so the 30f is scaled by the unit
                // conversion.
                simplePagerTitleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_MM,
                    30f
                )
                simplePagerTitleView.text = mDataList[index]
                // Tapping a title moves the pager, and the page-change listener below then updates
                // the indicator.
                simplePagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.calculator_view_pager).currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth set next, one fifth of the
                // stored width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = GlobalValue.point.x / 5f
                indicator.setColors(getResources().getColor(R.color.colorBlue))
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                // Every title returns the same weight, so all tabs get equal shares.
                return GlobalValue.point.x.toFloat()
            }
        }
        val magicIndicator: MagicIndicator =
            findViewById<MagicIndicator>(R.id.calculator_tab_layout)
        magicIndicator.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer
        // Dividers sit between titles, but their intrinsic width is 0 dp, so they take no space.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerDrawable =
            object : ColorDrawable() {
                override fun getIntrinsicWidth(): Int {
                    return UIUtil.dip2px(this@CalculatorActivity, 0.0)
                }
            }
        val tabIndicator =
            findViewById<MagicIndicator>(R.id.calculator_tab_layout)
        // This helper drives the indicator from pager selections, animating with an overshoot
        // interpolator over 300 ms. It is fed only by the page-change listener below.
        val helper = FragmentContainerHelper(tabIndicator)
        helper.setInterpolator(OvershootInterpolator(2.0f))
        helper.setDuration(300)
        findViewById<ViewPager>(R.id.calculator_view_pager).addOnPageChangeListener(
            object :
                ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    helper.handlePageSelected(position)
                }
            })

    }


    private fun initFragments() {
        // Clearing first keeps the list at exactly three entries if this runs again.
        fragments.clear()
        // One Bundle instance is set as the arguments of all three fragments, so they start with
        // identical price decimals and contract value.
        val bundle = Bundle()
        bundle.putInt(EXTRA_PRICE_DECIMALS, priceDecimals)
        bundle.putString(EXTRA_VOLUMEMULTIPLE, volumemultiple)

        val tab1 = CalculatorProfitAndLossFragment()

        tab1.arguments = bundle
        fragments.add(tab1)

        val tab2 = CalculatorCloseAPositionPriceFragment()
        tab2.arguments = bundle
        fragments.add(tab2)

        val tab3 = CalculatorForceCloseAPositionFragment()
        tab3.arguments = bundle
        fragments.add(tab3)

        try {
            // This sets the leverage cap from the market passed in the extras, else from the first
            // listed market, or -1 when that market has none. An empty dataSource throws, and the
            // catch swallows it.
            val res: Int? = PriceDecimalsUtil.mapMaxLeverage[
                intent.getStringExtra(EXTRA_MARKET_ID) ?: (dataSource[0] + "PERP")
            ]
            (fragments[0] as CalculatorProfitAndLossFragment).maxLeverage = res ?: -1
        } catch (e: Exception) {

        }
    }
}
