/*
 * Lists the languages offered by LanguageViewModel and switches the app language once the user
 * confirms. init sets up the views and the dataResult observer, then requests the list. Each
 * dataResult pushes the view model's languages into the adapter. Confirming a choice stores it in
 * Preferences, applies the locale and recreates the activity.
 */
package com.zenbeto.ngdes.ui.activity

import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.adapter.LanguageAdapter
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.SupportLanguageBean
import com.zenbeto.ngdes.dialogs.TipsDialog
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.i18n.Language
import com.zenbeto.ngdes.model.LanguageViewModel
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.selectLanguage

import java.util.Locale

class LanguageActivity : SkinBaseActivity() {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(LanguageViewModel::class.java)
    }

    /**
     * Item taps go to onItemClickListener, which asks for confirmation before changing anything.
     */
    internal val adapter by lazy {
        LanguageAdapter(arrayListOf()) { bean, position ->
            onItemClickListener(bean, position)
        }
    }

    override fun setLayout() = R.layout.language_layout

    override fun init() {
        findViewById<TextView>(R.id.page_title_text).text=getString(R.string.language)
        initRecyclerView()
        viewModelUpdataListener()
        widgetListener()
        subscribeViewModel()
        getLanguageList()
    }

    private fun subscribeViewModel() {
        viewModel.apply {

            dataResult.observe(this@LanguageActivity, Observer {
                // The emitted value is ignored; the list is read from languages on the view model.
                adapter.setData(languages)
            })

            isLoading.observe(this@LanguageActivity, Observer {

            })

        }
    }

    private fun getLanguageList() {
        viewModel.getLanguageList()
    }

    private fun initRecyclerView() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            // Pull-to-refresh is disabled, so a user swipe does not trigger the registered refresh
            // action.
            isEnabled = false
            onRefresh {
                getLanguageList()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = this.adapter
    }

    private fun widgetListener() {
        findViewById<LinearLayout>(R.id.back).onTap {
            finish()
        }
    }

    internal fun onItemClickListener(bean: SupportLanguageBean, position: Int) {

        val message = getString(R.string.tips_change_language)
        val cancel = getString(R.string.cancel)
        val tipsDialog = TipsDialog.instance("", message, cancel)
        tipsDialog.setOnClickListener(object : TipsDialog.OnClickListener {
            override fun confirmClickListener() {
                val locale: Locale
                // "zh" is tested before "en", so a locale such as "zh-CN" picks Chinese. Any other
                // locale, such as "fr", applies English without touching Preferences.
                if (bean.locale.contains("zh")) {
                    Preferences.language = Language.Chinese
                    Preferences.localeLanguage = bean.locale
                    locale = Locale.SIMPLIFIED_CHINESE
                } else if (bean.locale.contains("en")) {
                    Preferences.language = Language.English
                    Preferences.localeLanguage = bean.locale
                    locale = Locale.ENGLISH
                } else {
                    locale = Locale.ENGLISH
                }

                this@LanguageActivity.selectLanguage(locale)
                // Recreating reloads the activity so its text is inflated again under the new
                // locale.
                recreate()
            }

            override fun cancelClickListener() {

            }
        })
        tipsDialog.show(supportFragmentManager)


    }

    private fun viewModelUpdataListener() {}

}
