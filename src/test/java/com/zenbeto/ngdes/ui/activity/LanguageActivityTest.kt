package com.zenbeto.ngdes.ui.activity

import android.content.Intent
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

/** Job 16: the languages the server offers; a confirmed choice becomes the app's language. */
class LanguageActivityTest : MainGroupTest() {

    @Test
    fun chosenLanguageIsUsedByTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val screen = open<LanguageActivity>(Intent(app, LanguageActivity::class.java))
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val offered = StandIn.state.main.languages.map { it.first }
        until { (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.item_check_box_name).text.toString() } == offered }

        rows.getChildAt(0).performClick()
        val confirm = waitFor { screen.supportFragmentManager.fragments.filterIsInstance<TipsDialog>().firstOrNull()?.view }
        confirm.findViewById<View>(R.id.confirm).performClick()
        assertEquals(Language.Chinese, Preferences.language)
        assertEquals("zh_CN", Preferences.localeLanguage)
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.resources.configuration.locales[0])
    }
}
