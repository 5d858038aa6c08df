package com.zenbeto.ngdes.ui.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.activities.assets.AssetAccountFragment
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.dialogs.TipsSingleDialog
import com.zenbeto.ngdes.DEMO_LOGIN
import com.zenbeto.ngdes.signIn
import com.zenbeto.ngdes.standin.Line
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.standin.findAccount
import com.zenbeto.ngdes.utils.netUtils.TestNetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/**
 * The main screen's back key and a session the server ends, also after a line switch (its tabs: AppStartTest).
 * After login, an account with assets and no fund password is sent to set one.
 */
class NewMainActivityTest : MainGroupTest() {
    private val unset = ArrayList<() -> Unit>()

    @After
    fun restore() = unset.forEach { it() }

    @Test
    fun backOnceWarnsBackTwiceQuits() {
        val main = startMain()
        main.onBackPressed()
        idle(200)
        assertFalse(main.isFinishing)
        assertEquals(main.getString(R.string.labelDoubleClicksToQuit), ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun sessionEndedOnTheServerAfterALineSwitchLogsOutAndLeavesAssets() {
        val token = signIn().token
        val main = startMain()
        main.findViewById<LinearLayout>(R.id.tabAssets).performClick()
        until { main.supportFragmentManager.findFragmentById(R.id.container) is AssetAccountFragment }
        // The user switches lines (the same server under its other name): the socket connects anew.
        val first = StandIn.state.lines[0]
        val second = Line("2", first.domain.replace("127.0.0.1", "localhost"), first.wsDomain.replace("127.0.0.1", "localhost"))
        publish(StandIn.state.lines, second)
        TestNetAddress.chooseHost(second.domain, "https://${second.wsDomain}")

        StandIn.state.signOut(token)
        started(main, LoginActivity::class.java)
        assertFalse(GlobalValue.isLogin)
        assertTrue(main.findViewById<LinearLayout>(R.id.tabHome).getChildAt(0).isSelected)
    }

    @Test
    fun signedInWithAssetsAndNoFundPasswordIsSentToSetOne() {
        // The demo account with its assets and no fund password (other groups' tests give it one).
        val demo = StandIn.state.findAccount(DEMO_LOGIN)!!
        val password = demo.assetPassword
        demo.assetPassword = ""
        unset.add { demo.assetPassword = password }
        signIn()
        val main = startMain()
        val tip = waitFor { (main.supportFragmentManager.findFragmentByTag("TipsSingleDialog") as TipsSingleDialog?)?.view }
        assertEquals(main.getString(R.string.tips_asset_bind_asset_password), tip.findViewById<TextView>(R.id.tips_content_tv).text.toString())

        tip.findViewById<View>(R.id.tips_confirm_tv).performClick()
        val settings = started(main, SettingCapitalPasswordActivity::class.java)
        val account = settings.getSerializableExtra(PersonalVerificationSettingActivity.ACCOUNTINFO) as AccountInfoBean
        assertEquals("100001", account.clientId)
    }
}
