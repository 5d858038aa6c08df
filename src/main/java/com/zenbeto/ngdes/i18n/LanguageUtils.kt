/*
 * Chooses a default app language from the device locale and maps the stored choice to a resource
 * Locale.
 */
package com.zenbeto.ngdes.i18n

import android.content.res.Configuration
import android.content.res.Resources
import com.zenbeto.ngdes.utils.Preferences
import java.util.Locale

object LanguageUtils {
    fun checkLanguage() {
        // Leaves the preference alone once the user has changed it.
        if (!Preferences.languageModified) {
            val language = getLanguage()
            // A device language such as en selects English. Null or any other code, such as fr,
            // selects Chinese.
            if (language != null && language.contains("en")) {
                Preferences.language = Language.English
            } else {
                Preferences.language = Language.Chinese
            }
        }
    }

    private fun setLanguages(resources: Resources) {
        val config: Configuration = resources.configuration
        // Only English maps to its own locale. Korean, Japanese and Vietnam fall through to
        // simplified Chinese here.
        val lang = when (Preferences.language) {
            Language.English -> Locale.ENGLISH
            else -> Locale.SIMPLIFIED_CHINESE
        }
        config.setLocale(lang)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    private fun getLanguage(): String? {
        return Locale.getDefault().language
    }
}
