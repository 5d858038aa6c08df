/*
 * Hosts the main screen, where four bottom tabs (home, fiat, perpetual trade, assets) swap one
 * fragment container, and runs account, version and root checks on each resume. A tab tap goes to
 * switchBottomTabPage. checkBtuIsIdentical drops taps on the tab that is already selected.
 * checkNewHandicapviewIsGone releases any held trade fragment, then a check*Fragment method marks
 * the tab through setSelectedBtn and replaces the container in subscribeFragmentChanged.
 * bottomSelectedBtnLayout, PAGE_INDEX, perpetualTradeFragment and assetAccountFragment are shared
 * state that these steps must keep in step. A session socket subscription logs the user out and
 * sends the assets tab back home.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.AssetAccountFragment
import com.zenbeto.ngdes.activities.assets.AssetsFragmentModel
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.BannerActivityBean
import com.zenbeto.ngdes.bean.VersionInfo
import com.zenbeto.ngdes.dialogs.TipsSingleDialog
import com.zenbeto.ngdes.dialogs.confirm.BaseConfirmDialog
import com.zenbeto.ngdes.dialogs.confirm.SimpleConfirmDialog
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.NetWorkViewModel
import com.zenbeto.ngdes.model.VersionNewViewModel
import com.zenbeto.ngdes.otc.FiatFragment
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.zenbeto.ngdes.socket.socket.listener.SessionInfo
import com.zenbeto.ngdes.trade.TAG_TRADE_POSITION
import com.zenbeto.ngdes.trade.TRADE_POSITION_BUY
import com.zenbeto.ngdes.ui.fragment.HomeFragment
import com.zenbeto.ngdes.ui.fragment.PerpetualTradeFragment
import com.zenbeto.ngdes.utils.DoubleQuitter
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import com.zenbeto.ngdes.utils.config.ActivityResultCodeConfig
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.signin
import com.scottyab.rootbeer.RootBeer
import timber.log.Timber
import java.io.Serializable

class NewMainActivity : SkinBaseActivity() {
    /**
     * Page indexes read by switchBottomTabPage. PAGE_INDEX keeps the last requested page so
     * onResume can rebuild that tab after a configuration change.
     */
    private val PAGE_HOME = 0
    private val PAGE_FIAT = 1
    private val PAGE_TRADE = 2
    private val PAGE_ASSETS = 3
    private var PAGE_INDEX = PAGE_HOME
    /**
     * Set by onConfigurationChanged, then read and reset by the next onResume.
     */
    var isConfigurationChanged = false
    var advertisement: BannerActivityBean? = null

    /**
     * Stores the dialog in tipsDialog so that onPause and the accountInfoSuccessUpdate observer
     * can dismiss it. Its button re-fetches account info, and that observer then either dismisses
     * the dialog or opens the capital password screen. An exception while showing is caught, and
     * no dialog appears.
     */
    internal fun showTipsDialog() {
        try {
            val dialog: TipsSingleDialog = TipsSingleDialog.instance(
                getString(R.string.labelTips),
                getString(R.string.tips_asset_bind_asset_password),
                getString(R.string.label_go_to_seting)
            ) {
                refreshAccountInfo()
            }
            dialog.show(this.supportFragmentManager, "TipsSingleDialog")
            tipsDialog = dialog
        } catch (localException: Exception) {
        }
    }

    /**
     * The tab layout currently marked selected. checkBtuIsIdentical compares it by reference, and
     * null makes every tab count as different.
     */
    private var bottomSelectedBtnLayout: LinearLayout? = null

    override fun setLayout(): Int {
        return R.layout.new_main_activity
    }

    override fun init() {

    }

    /**
     * The home fragment is committed first, then intent extras may open a market detail screen on
     * top. The home tab is marked selected before click listeners are set, and the session socket
     * is subscribed last.
     */
    override fun init(savedInstanceState: Bundle?) {
        subscribeFragmentChanged(HomeFragment.instance())
        initSource(intent)
        initBottomLayout()
        subscribeSession()
        // After a successful account refresh the password rule is checked again: with a password
        // the prompt is closed, without one the setting screen opens with GlobalValue.loginBean as
        // its extra.
        accountViewModel.accountInfoSuccessUpdate.observe(this, Observer {
            if (it) {
                checkUserCapitalPassword {
                    if (it) {
                        tipsDialog?.mDismiss()
                    } else {
                        Intent(this,  SettingCapitalPasswordActivity::class.java).run {
                            putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, GlobalValue.loginBean as Serializable?)
                            startActivity(this)
                        }
                    }
                }
            }
        })
        // Fires when a version fetch started in onResume finishes. The renew flag still limits the
        // update screen to one launch per resume.
        versionViewModel.versionInfoUpdata.observe(this, Observer {
            if (it) {
                appUpdate()
            }
        })
        netWorkViewModel.updataNetWorkAddress()
    }

    // Reports false only for a logged-in account without an asset password and tag 0.
    internal fun checkUserCapitalPassword(foo: (hasAssetPassword: Boolean) -> Unit) {
        // The callback runs synchronously. For example, a guest or a null loginBean yields true,
        // so no password prompt follows; a logged-in bean with no asset password and tag 1 also
        // yields true.
        if (GlobalValue.isLogin && GlobalValue.loginBean != null && !GlobalValue.loginBean!!.hasBindAssetPassword && GlobalValue.loginBean!!.tag == 0) {
            foo.invoke(false)
        } else {
            foo.invoke(true)
        }
    }

    /**
     * View models are created lazily through getViewModel, scoped to this activity.
     */
    private val versionViewModel: VersionNewViewModel by lazy { getViewModel(this, VersionNewViewModel::class.java) }
    private val accountViewModel: AccountInfoViewModel by lazy { getViewModel(this, AccountInfoViewModel::class.java) }
    private val netWorkViewModel: NetWorkViewModel by lazy { getViewModel(this, NetWorkViewModel::class.java) }
    /**
     * Reset on every resume and set by appUpdate. Both onResume and the version observer can call
     * appUpdate, and this flag keeps the update screen to one launch per resume.
     */
    private var renew = false
    private var tipsDialog: TipsSingleDialog? = null
    private var assetAccountFragment: AssetAccountFragment? = null
    internal val assetViewMdodel: AssetsFragmentModel by lazy { getViewModel(this, AssetsFragmentModel::class.java) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 100 is the update screen from toUpdateAppActivity, and RESULT_OK from it closes
        // this activity. A RESULT_OK for request 104 leads to signin. Later branches test only
        // resultCode, whatever the request: a perpetual-trade result opens that instrument (buy
        // position by default), and REQUEST_ONCE_MORE reopens market detail for
        // GlobalValue.selectMarketId.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) finish()
        else if(requestCode == 104 && resultCode == Activity.RESULT_OK) {
            signin(this)
        } else if (resultCode == ActivityResultCodeConfig.RESULT_TRADE_PERPETUAL) {
            data?.let { intent ->
                choosePerpetualTradeFragment(intent.getStringExtra("TAG_INSTRUMENT"),
                    intent.getIntExtra(TAG_TRADE_POSITION, TRADE_POSITION_BUY))
            }
        } else if (resultCode == ActivityRequestCodeConfig.REQUEST_ONCE_MORE) {
            Intent(this, MarketDetailActivity::class.java).run {
                putExtra("EXTRA_MARKET_ID", GlobalValue.selectMarketId)
                startActivityForResult(this, ActivityRequestCodeConfig.REQUEST_INSTRUMENT_DETAIL)
            }
        }
    }

    override
    fun onResume() {
        super.onResume()
        // The status bar uses light mode only when night mode is off.
        val setStatusBarLightMode = GlobalValue.isNight!!
        setStatusBarLightMode(!setStatusBarLightMode)

        renew = false

        checkRoot()

        // With no cached version a fetch starts, and versionInfoUpdata calls appUpdate later; with
        // a cached one the check runs now.
        if (versionViewModel.versionInfo == null) versionViewModel.getVersion()
        else appUpdate()

        // Users who lack the password get the prompt at once if Preferences.hasAvail is already
        // true. Otherwise wallet data is fetched, and hasAvail stores whether totalUsdtValue
        // parses above zero. For example "12.5" shows the dialog and stores true, so later resumes
        // skip the fetch; "0" or empty stores false. Old observers are removed first, so repeat
        // resumes do not stack callbacks.
        this.checkUserCapitalPassword {
            if (!it) {
                if (Preferences.hasAvail) showTipsDialog()
                else assetViewMdodel.apply {
                    this.assetsDataUpdata.removeObservers(this@NewMainActivity)
                    this.assetsDataUpdata.observe(this@NewMainActivity, Observer {
                        if (it) {
                            Preferences.hasAvail = this.totalUsdtValue.let {
                                if (!it.isNullOrEmpty() && it.toDouble() > 0) {
                                    showTipsDialog()
                                    true
                                } else false
                            }
                        }
                    })
                    getWalletAccountData()
                }
            }
        }
        // The old tab is deselected and bottomSelectedBtnLayout cleared so that
        // checkBtuIsIdentical does not skip the saved tab. switchBottomTabPage then redoes both
        // the selection and the fragment; the assets page still goes through the login check.
        if (isConfigurationChanged) {
            isConfigurationChanged = false
            bottomSelectedBtnLayout?.run {
                (this.getChildAt(0) as Button).isSelected = false
                (this.getChildAt(1) as TextView).isSelected = false
                bottomSelectedBtnLayout =null
            }
            switchBottomTabPage(PAGE_INDEX)
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes a showing prompt when leaving; onResume may show it again.
        tipsDialog?.let { t ->
            t.dialog?.let { dialog->
                if (dialog.isShowing) t.mDismiss()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only records the change; the tab rebuild waits for onResume.
        isConfigurationChanged = true
    }

    private var doubleQuitter: DoubleQuitter = DoubleQuitter()
    override fun onBackPressed() {
        // Back leaves only when doubleQuitter.canQuit() allows it; otherwise the
        // labelDoubleClicksToQuit toast is shown.
        if (doubleQuitter.canQuit()) super.onBackPressed()
        else ToastUtil.showMessage(R.string.labelDoubleClicksToQuit)
    }

    override fun onDestroy() {
        super.onDestroy()
        doubleQuitter.clear()
        // Undoes the observer and socket subscription made in subscribeSession.
        sessionInfo.unObserve()
        SocketUtil.unSubscribe(SocketUtil.SESSION, SocketUtil.SESSION)
    }

    /**
     * Registers sessionInfo with SocketUtil under SESSION. When it emits true, GlobalValue logs
     * out and the trade fragment, if held, has its tabs cleared and is resumed. If the assets
     * fragment is held, the home tab is restored (unless it is already selected), and signin is
     * called.
     */
    private fun subscribeSession() {
        val infos = ArrayList<SocketUtil.Info>()
        infos.add(SocketUtil.Info(SocketUtil.SESSION, sessionInfo, SocketUtil.SESSION))
        SocketUtil.subscribe(infos)
        sessionInfo.observe(this) {
            if (it) {
                GlobalValue.outLogin()
                perpetualTradeFragment?.apply {
                    clearTab()
                    onResume()
                }
                assetAccountFragment?.apply {
                    this@NewMainActivity.apply {
                        checkBtuIsIdentical(findViewById<LinearLayout>(R.id.tabHome)) {
                            checkNewHandicapviewIsGone {
                                checkHomeFragment(findViewById<LinearLayout>(R.id.tabHome))
                                assetAccountFragment = null
                            }
                        }
                    }
                    signin(this)
                }
            }
        }
    }

    /**
     * Created on first use in subscribeSession and released in onDestroy.
     */
    private val sessionInfo: SessionInfo by lazy { SessionInfo() }

    private fun initBottomLayout() {
        bottomSelectedBtnLayout = findViewById<LinearLayout>(R.id.tabHome)
        bottomSelectedBtnLayout?.run {
            setSelectedBtn(this)
        }
        findViewById<LinearLayout>(R.id.tabHome).onClick {
            switchBottomTabPage(PAGE_HOME)
        }
        findViewById<LinearLayout>(R.id.tabFiat).onClick {
            switchBottomTabPage(PAGE_FIAT)
        }
        findViewById<LinearLayout>(R.id.tabContractTrade).onClick {
            switchBottomTabPage(PAGE_TRADE)
        }
        findViewById<LinearLayout>(R.id.tabAssets).onClick {
            switchBottomTabPage(PAGE_ASSETS)
        }
    }

    /**
     * Lets the root warning appear once per activity instance, although checkRoot runs on every
     * resume. Cancel closes this activity, and confirm only dismisses the dialog.
     */
    private var rootIsNotChecked = true
    private fun checkRoot() {
        try {
            if (RootBeer(this).isRootedWithoutBusyBoxCheck() && rootIsNotChecked) {
                rootIsNotChecked = false
                SimpleConfirmDialog.instance(getString(R.string.labelRootedMachine), object : BaseConfirmDialog.ConfirmListener {
                    override fun cancel() {
                        super.cancel()
                        finish()
                    }

                    override fun confirm() {
                    }
                }, isCanceledOnTouchOutside = false).run { this@NewMainActivity.apply { show(supportFragmentManager) } }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A compulsory version always opens the update screen. Otherwise it opens only when more than
     * 86,400,000 ms (24 h) have passed since Preferences.updataAppCancelTime: a cancel 90,000,000
     * ms ago opens it, one 3,600,000 ms ago does not.
     */
    private fun appUpdate() {
        versionViewModel.versionInfo?.let {
            if (!renew) {
                renew = true
                if (it.isCompulsory()) toUpdateAppActivity(it)
                else if (System.currentTimeMillis() - Preferences.updataAppCancelTime.toLong() > 24 * 60 * 60 * 1000) toUpdateAppActivity(it)
                else Timber.d("")
            }
        }
    }

    /**
     * The request code 100 here matches the branch in onActivityResult that closes this activity
     * on RESULT_OK.
     */
    private fun toUpdateAppActivity(versionInfo: VersionInfo) {
        Intent(this, UpdateAppActivity::class.java).run {
            putExtra("FLAG_VERSION", versionInfo as Serializable)
            startActivityForResult(this, 100)
        }
    }

    val mFragmentManager: FragmentManager by lazy { supportFragmentManager }
    private var perpetualTradeFragment: PerpetualTradeFragment? = null
    /**
     * The fragment now in the container; every check*Fragment method replaces it before
     * committing.
     */
    var tabFragment: Fragment = HomeFragment.instance()

    private
    /**
     * PAGE_INDEX is saved before any gate, so a later configuration change restores the last
     * requested page even when the tap was ignored. The trade path skips
     * checkNewHandicapviewIsGone because it installs a new perpetualTradeFragment itself.
     */
    fun switchBottomTabPage(index: Int) {
        PAGE_INDEX = index
        when (index) {
            PAGE_HOME -> {
                checkBtuIsIdentical(findViewById<LinearLayout>(R.id.tabHome)) {
                    checkNewHandicapviewIsGone {
                        checkHomeFragment(findViewById<LinearLayout>(R.id.tabHome))
                        assetAccountFragment = null
                    }
                }
            }

            PAGE_FIAT -> {
                checkBtuIsIdentical(findViewById<LinearLayout>(R.id.tabFiat)) {
                    checkNewHandicapviewIsGone {
                        checkFiatFragment()
                        assetAccountFragment = null
                    }
                }
            }

            PAGE_TRADE -> {
                checkBtuIsIdentical(findViewById<LinearLayout>(R.id.tabContractTrade)) {
                    checkFutureIndexFragment()
                    assetAccountFragment = null
                }
            }

            PAGE_ASSETS -> {
                toAssetAccountFragment()
            }
        }
    }

    /**
     * Before a non-trade tab is shown, the held trade fragment is released with
     * setDefaultDataHandicapview(null) and then the reference is dropped.
     */
    private fun checkNewHandicapviewIsGone(foo: () -> Unit) {
        perpetualTradeFragment?.let {
            it.setDefaultDataHandicapview(null)
            perpetualTradeFragment = null
        }
        foo()
    }

    /**
     * A null instrument does nothing. Otherwise the selection goes to GlobalValue and the trade
     * tab is shown directly, skipping checkBtuIsIdentical so the fragment is replaced even if
     * trade is already selected.
     */
    private fun choosePerpetualTradeFragment(instrumentId: String?, tradePosition: Int = 0) {
        instrumentId ?: return
        GlobalValue.selectMarketId = instrumentId
        GlobalValue.tradePosition = tradePosition
        checkFutureIndexFragment()
    }

    // Gives a short haptic tick and runs the action only when another tab is tapped.
    internal fun checkBtuIsIdentical(layout: LinearLayout, foo: () -> Unit) {
        // On API 26 and above this gives a 10 ms pulse at amplitude 104 on the 1–255 scale, even
        // for a tap on the current tab.
        if (Build.VERSION.SDK_INT >= 26) vibrator.vibrate(
                VibrationEffect.createOneShot(
                        10,
                        104
                )
        )
        if (layout != bottomSelectedBtnLayout) {
            foo()
        }
    }
    private val vibrator by lazy { (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator) }
    /**
     * Also called by the session logout handler to return home.
     */
    internal fun checkHomeFragment(layout:LinearLayout) {
        tabFragment = HomeFragment.instance()
        setSelectedBtn(layout)
        subscribeFragmentChanged(tabFragment)
    }

    @Suppress("UNCHECKED_CAST")
    fun checkFiatFragment() {
        tabFragment = FiatFragment.instance()
        setSelectedBtn(findViewById<LinearLayout>(R.id.tabFiat))
        subscribeFragmentChanged(tabFragment)
    }

    private fun checkFutureIndexFragment() {
        // If creating or casting the fragment throws, the trade tab stays marked but the container
        // is unchanged.
        findViewById<LinearLayout>(R.id.tabContractTrade)?.let {
            setSelectedBtn(it)
            try {
                tabFragment = PerpetualTradeFragment.instance(
                )
                perpetualTradeFragment = tabFragment as PerpetualTradeFragment
                subscribeFragmentChanged(tabFragment)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * An index of -1 keeps the fragment's default inner tab; any other value is passed to
     * checkedTabs before the commit.
     */
    internal fun checkAssetsFragment(layout: LinearLayout, index: Int = -1) {
        setSelectedBtn(layout)
        AssetAccountFragment.instance().run {
            assetAccountFragment = this
            tabFragment = this
            if (index != -1) checkedTabs(index)
            subscribeFragmentChanged(tabFragment)
        }
    }

    /**
     * GlobalValue.checkLogin chooses between the signin lambda and the tab switch, so the assets
     * fragment is reached only through the second path.
     */
    fun toAssetAccountFragment(index: Int = -1) {
        checkBtuIsIdentical(findViewById<LinearLayout>(R.id.tabAssets)) {
            GlobalValue.checkLogin({ signin(this) }) {
                checkNewHandicapviewIsGone {
                    checkAssetsFragment(findViewById<LinearLayout>(R.id.tabAssets), index)
                }
            }
        }
    }

    /**
     * Clears the old tab's state, then marks the new one. Each tab layout must hold a Button at
     * child 0 and a TextView at child 1, or the casts throw.
     */
    private fun setSelectedBtn(layout: LinearLayout) {
        bottomSelectedBtnLayout?.run {
            (this.getChildAt(0) as Button).isSelected = false
            (this.getChildAt(1) as TextView).isSelected = false
        }
        bottomSelectedBtnLayout = layout
        (layout.getChildAt(0) as Button).isSelected = true
        (layout.getChildAt(1) as TextView).isSelected = true
    }

    /**
     * Only source -1 with a non-empty EXTRA_MARKET_ID opens market detail. A missing extra
     * defaults to 0 and does nothing, and so does -1 with an empty id.
     */
    private fun initSource(intent: Intent?) {
        val source = intent?.getIntExtra(EXTRA_MAIN_SOURCE, 0)
        val marketId = intent?.getStringExtra("EXTRA_MARKET_ID")
        if (source != null) {
            if (source == -1) {
                if (!marketId.isNullOrEmpty()) {
                    Intent(this, MarketDetailActivity::class.java).run {
                        putExtra("EXTRA_MARKET_ID", marketId)
                        this@NewMainActivity.startActivityForResult(this, ActivityRequestCodeConfig.REQUEST_INSTRUMENT_DETAIL)
                    }
                }
            }
        }
    }

    private fun refreshAccountInfo() {
        // Guests skip the fetch, so the prompt's button triggers no follow-up for them.
        if (GlobalValue.isLogin) {
            accountViewModel.fetchAccountInfo()
        }
    }

    companion object {
        const val EXTRA_MAIN_SOURCE = "EXTRA_MAIN_SOURCE"
    }

    /**
     * commitAllowingStateLoss lets switches from socket callbacks or after onSaveInstanceState
     * proceed instead of throwing, at the cost that the change may not be kept in saved state.
     */
    private fun subscribeFragmentChanged(fragment: Fragment){
        mFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commitAllowingStateLoss()
    }
}
