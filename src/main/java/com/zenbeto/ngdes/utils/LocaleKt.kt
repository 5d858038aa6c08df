package com.zenbeto.ngdes.utils

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The locale the context's resources use now.
 */
fun getAppLocale(context: Context): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.resources.configuration.locales[0]
    else context.resources.configuration.locale

@JvmName("getAppLocaleOf")
fun Context.getAppLocale() = getAppLocale(this)

/**
 * The locale of the language kept in Preferences.
 */
fun Context.getPreferenceLanguage(): Locale = Preferences.language.locale

/**
 * Applies the stored language to this context's resources only.
 */
fun setPreferenceLanguage(context: Context) = context.updateLocale(context.getPreferenceLanguage())

@JvmName("setPreferenceLanguageOf")
fun Context.setPreferenceLanguage() = setPreferenceLanguage(this)

/**
 * Switches this context and the application to locale.
 */
fun Context.selectLanguage(locale: Locale) {
    updateLocale(locale)
    applicationContext.updateLocale(locale)
}

private fun Context.updateLocale(locale: Locale) {
    val configuration = resources.configuration
    configuration.setLocale(locale)
    resources.updateConfiguration(configuration, resources.displayMetrics)
}
