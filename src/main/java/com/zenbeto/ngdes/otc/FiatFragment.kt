/*
 * Builds the fiat trading screen: a resized title bar, a two-page pager of USDT order lists
 * switched by a scaled tab strip, and menu and filter buttons that open SingleChoiceDialog
 * pickers. The activity-scoped FiatFilterViewModel holds the shared state. Page changes clear it
 * and set tradeDirection, and the payment picker writes payments before calling startFilter. Menu
 * actions pass through checkSms and, for settings, also through checkAuthenticatorStatus before an
 * activity is launched. A FiatRiskDialog is shown on resume when no timestamp is stored or the
 * stored one is over a day old, and it is dismissed on pause.
 */
package com.zenbeto.ngdes.otc

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.ExamplePagerAdapter
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.ui.activity.IdentityAuthenticationExhibitionActivity
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ScaleTransitionPagerTitleView
import com.zenbeto.ngdes.utils.checkLoginState
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.openAccountDialog
import com.zenbeto.ngdes.utils.signin
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.android.synthetic.main.fragment_fiat.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class FiatFragment : Fragment() {

    /**
     * Built on the first filter tap and then kept, so later taps show the same dialog again
     * instead of creating a new one.
     */
    private var paymentFilterDialog: SingleChoiceDialog? = null

    /**
     * Kept so that onPause can dismiss the dialog shown in onResume; it stays null until the
     * dialog has been shown once.
     */
    private var fiatRiskDialog: FiatRiskDialog? = null

    companion object {

        fun instance(): FiatFragment = FiatFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_fiat, container, false)

    /**
     * Runs after onCreateView, so the synthetic view references used by the init methods already
     * resolve. initViewPager must run before any filter or menu tap, because those read the view
     * model that it clears.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initTitle()
        initViewPager()
        subscribeSwipeRefreshLayout()
        widgetListener()
    }

    private fun initTitle() {
        // Ratio of pixel width to dp width, cut to 10 decimals by rounding down; for example,
        // point.x 1080 and sizeInDp 360 give 3.0000000000.
        val scale = BigDecimal(GlobalValue.point.x.toString()).divide(BigDecimal(GlobalValue.sizeInDp.toString()), 10, RoundingMode.DOWN).toPlainString()
        // With a ratio of 3, the height is 354 px; toInt drops any fraction, so a ratio of 2.75
        // gives 324.5 and then 324.
        val height = BigDecimal(scale).multiply(BigDecimal("118")).toInt()
        val parentView = fiat_title_layout
        // -1 is MATCH_PARENT, so only the height changes and the title spans the full width.
        parentView.layoutParams = LinearLayout.LayoutParams(-1, height)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so coming back to the screen can show the dialog again once the
        // stored time has aged.
        initRiskDialog()
    }

    override fun onPause() {
        super.onPause()
        fiatRiskDialog?.dismiss()
    }

    /**
     * Filled by initFragments; ExamplePagerAdapter receives this same list, so the list order sets
     * the page order.
     */
    private val fragments: ArrayList<Fragment> by lazy { arrayListOf<Fragment>() }
    /**
     * Scoped to the host activity, so fragments that ask the same activity's provider get the same
     * instance. If no activity is attached on first access, the lazy value is null and stays null,
     * and every ?. call below is skipped.
     */
    private val fiatFilterViewModel: FiatFilterViewModel? by lazy {
        activity?.let {
            return@lazy ViewModelProviders.of(it).get(FiatFilterViewModel::class.java)
        }
        null
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        // Reset before the pages are built, so an earlier filter does not carry into the first
        // list.
        fiatFilterViewModel?.clear()

        initFragments()

        // Copy of the tab titles used only by the navigator adapter; the pager adapter reads the
        // same array itself, so both show the same labels in the same order.
        val otcCArea = ArrayList<String>().apply {
            addAll(resources.getStringArray(R.array.fiatTabsNew))
        }

        val adapter = ExamplePagerAdapter(childFragmentManager, this.fragments, resources.getStringArray(R.array.fiatTabsNew))
        fiatContainer.adapter = adapter

        fiatContextRadioGroup.setBackgroundResource(if (GlobalValue.isNight!!) R.color.background_ffffff_night else R.color.background_ffffff)

        val commonNavigator = CommonNavigator(context)
        // With adjust mode on and a weight of 1 for each title, the titles share the strip width
        // equally.
        commonNavigator.setAdjustMode(true)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int = otcCArea.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val scaleTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                scaleTransitionPagerTitleView.text = otcCArea[index]
                scaleTransitionPagerTitleView.gravity = Gravity.CENTER_VERTICAL
                scaleTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 42f)
                scaleTransitionPagerTitleView.setPadding(0, 0, 0, 0)
                scaleTransitionPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                scaleTransitionPagerTitleView.setNormalColor(resources.getColor(if (GlobalValue.isNight!!) R.color.text_909399_night else R.color.text_909399))
                scaleTransitionPagerTitleView.setSelectedColor(resources.getColor(if (GlobalValue.isNight!!) R.color.text_000000_night else R.color.text_000000))
                scaleTransitionPagerTitleView.setOnClickListener {
                    // Clicking a title moves the pager, and the page change listener then updates
                    // the view model.
                    fiatContainer.currentItem = index
                }
                return scaleTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Fully transparent, so the indicator exists for the library but is not visible;
                // the selected tab is shown only by its color and scale.
                indicator.setColors(Color.parseColor("#00000000"))
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float = 1f
        }

        // onPageSelected fires only on later page changes, so the direction for the starting page
        // 0 is set here, matching the 1 passed to the first list fragment.
        fiatFilterViewModel?.tradeDirection = 1
        fiatContextRadioGroup.navigator = commonNavigator
        ViewPagerHelper.bind(fiatContextRadioGroup, fiatContainer)

        fiatContainer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(position: Int) {
                fiatFilterViewModel?.clear()
                // Page 0 maps to 1 and page 1 maps to 0, matching the second argument each list
                // fragment got in initFragments; clear runs first so that filters do not carry
                // across pages.
                fiatFilterViewModel?.tradeDirection = if (position == 0) 1 else 0
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun initFragments() {
        // Order matters: index 0 is the direction-1 list and index 1 is the direction-0 list, as
        // onPageSelected assumes.
        fragments.add(FiatOrderListFragment.instance("USDT", 1))
        fragments.add(FiatOrderListFragment.instance("USDT", 0))
    }

    private fun initRiskDialog() {
        // Read as a string of epoch milliseconds; this fragment only reads it. A non-numeric value
        // makes toLong throw NumberFormatException.
        val time = Preferences.fiatRiskDialogTime
        // An empty value means no stamp is stored, so the dialog shows at once.
        if (time.isEmpty()) {
            fiatRiskDialogShow()
        } else {
            // show the risk dialog again once a day has passed
            if (System.currentTimeMillis() - time.toLong() > 24 * 60 * 60 * 1000) {
                // Reached only when more than 86,400,000 ms have passed; a stamp exactly one day
                // old does not show the dialog, because the test is strictly greater than.
                fiatRiskDialogShow()
            }
        }
    }

    private fun fiatRiskDialogShow() {
        // Replaces the field on each call, so onPause dismisses the latest instance.
        fiatRiskDialog = FiatRiskDialog.instance().apply { show(this@FiatFragment.childFragmentManager) }
    }

    private fun subscribeSwipeRefreshLayout() {
        fiatSwipeRefreshLayout.apply {
            // Pull-to-refresh is turned off for this layout.
            isEnabled = false
            onRefresh {

            }
        }
    }

    private fun widgetListener() {
        fiatImageViewMore.onClick(::showMore)
        fiatImageViewFilter.onClick {
            showPaymentFilter()
        }
    }

    private fun showMore() {
        val items = arrayListOf<String>().apply {
            add(getString(R.string.labelFiatOrderRecord))
            add(getString(R.string.label_otc_settings))
        }

        // The title is empty, and item positions 0 and 1 map to the two entries added above.
        SingleChoiceDialog.newInstance("", items, object : SingleChoiceDialog.OnSelectedListener {
            override fun selected(position: Int) {
                when (position) {
                    0 -> {
                        // The records screen needs only the checkSms gate.
                        checkSms {
                            startActivity(Intent(NgdesApplication.instance, FiatOrderRecordsActivity::class.java))
                        }
                    }
                    1 -> {
                        // The settings screen needs checkSms and then checkAuthenticatorStatus;
                        // the activity starts only if both run their block.
                        checkSms {
                            checkAuthenticatorStatus {
                                startActivity(Intent().apply { setClass(NgdesApplication.instance, PaymentsActivity::class.java) })
                            }
                        }
                    }
                    else -> {
                    }
                }
            }

        }).show(childFragmentManager, "TAG_REC_TYPES_DIALOG")
    }

    private fun showPaymentFilter() {
        // Reusing the dialog keeps the listener and the instance created on the first tap.
        if (paymentFilterDialog != null) {
            paymentFilterDialog?.show(childFragmentManager)
        } else {
            val items = arrayListOf<String>().apply {
                add(getString(R.string.labelAll))
                add(getString(R.string.labelBankCardPay))
                add(getString(R.string.aliPay))
                add(getString(R.string.wechat))
            }

            paymentFilterDialog = SingleChoiceDialog.newInstance(getString(R.string.labelTitlePaymentFilter), items, object : SingleChoiceDialog.OnSelectedListener {
                override fun selected(position: Int) {
                    when (position) {
                        1 -> {
                            // Payment codes are one less than the list position: position 1 gives
                            // "0", position 2 gives "1" and position 3 gives "2".
                            fiatFilterViewModel?.payments?.value = "0"
                        }
                        2 -> {
                            fiatFilterViewModel?.payments?.value = "1"
                        }
                        3 -> {
                            fiatFilterViewModel?.payments?.value = "2"
                        }
                        else -> {
                            // Position 0, the all entry, and any other position set the payment
                            // filter to null.
                            fiatFilterViewModel?.payments?.value = null
                        }
                    }
                    // Runs after every choice, including all, so the lists are filtered again with
                    // the new payments value.
                    fiatFilterViewModel?.startFilter()
                }
            }).apply { show(this@FiatFragment.childFragmentManager) }
        }
    }

    /**
     * Passes signin and openAccountDialog as the two alternative actions to checkLoginState,
     * together with block.
     */
    internal fun checkSms(block: () -> Unit) = checkLoginState({ signin() }, { openAccountDialog() }, block)

    internal fun checkAuthenticatorStatus(block: () -> Unit) {
        // Without the KYC flag, the identity screen is started with REQUEST_CERTIFICATE, and block
        // is not run for this tap.
        if (!Preferences.hasBindKYC) {
            startActivityForResult(Intent(NgdesApplication.instance, IdentityAuthenticationExhibitionActivity::class.java), ActivityRequestCodeConfig.REQUEST_CERTIFICATE)
        } else {
            block.invoke()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
