/*
 * Picks the first language the server offers on LanguageActivity and confirms it in the
 * TipsDialog. It then checks that Preferences, the application's configuration locale and a newly
 * created LanguageActivity all switch to Simplified Chinese. A lifecycle callback, registered
 * before the confirm tap, catches that new instance after the screen restarts.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbeto.ngdes.MainGroupTest
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.TipsDialog
import com.zenbeto.ngdes.i18n.Language
import com.zenbeto.ngdes.standin.StandIn
import com.zenbeto.ngdes.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/**
 * The languages the server offers; a confirmed choice becomes the app's language, and the
 * screen restarts in it.
 */
class LanguageActivityTest : MainGroupTest() {

    @Test
    fun chosenLanguageIsUsedByTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val screen = open<LanguageActivity>(Intent(app, LanguageActivity::class.java))
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val offered = StandIn.state.main.languages.map { it.first }
        // The rows must list the server's language names in the same order as
        // StandIn.state.main.languages, whose first elements are the displayed names.
        until { (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.item_check_box_name).text.toString() } == offered }

        rows.getChildAt(0).performClick()
        // firstOrNull keeps the block null until a TipsDialog with a view exists.
        val confirm = waitFor { screen.supportFragmentManager.fragments.filterIsInstance<TipsDialog>().firstOrNull()?.view }
        // The callback is registered before the confirm click, or the restarted screen could be
        // created before anything watches for it. The !== screen check skips the original
        // instance.
        var restarted: LanguageActivity? = null
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { if (activity is LanguageActivity && activity !== screen) restarted = activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        confirm.findViewById<View>(R.id.confirm).performClick()
        assertEquals(Language.Chinese, Preferences.language)
        assertEquals("zh_CN", Preferences.localeLanguage)
        // locales[0] is the primary locale of the application's configuration.
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.resources.configuration.locales[0])
        // The restarted screen reads its words from values-zh-rCN.
        val title = waitFor { restarted?.findViewById<TextView>(R.id.page_title_text) }
        assertEquals("语言", title.text.toString())
    }
}
