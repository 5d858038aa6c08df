/*
 * Produces a context whose resources use a given locale and returns it in a plain ContextWrapper.
 * On API 24 and above, it sets the locale, the layout direction and a one-entry LocaleList, then
 * creates a configuration context. Below API 24, it only sets the locale.
 */
package com.zenbeto.ngdes.i18n

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.LocaleList
import java.util.Locale

class NgdesContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, newLocale: Locale): ContextWrapper {
            var context = context
            val res = context.resources
            // This configuration object is changed in place, and both branches also push it into
            // the original resources.
            val configuration = res.configuration
            val displayMetrics = res.displayMetrics

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(newLocale)
                configuration.setLayoutDirection(newLocale)
                configuration.setLocales(LocaleList(newLocale))
                // Reassigning the local variable makes the returned wrapper hold the new context
                // instead of the original one.
                context = context.createConfigurationContext(configuration)
                res.updateConfiguration(configuration, displayMetrics)
            } else {
                configuration.setLocale(newLocale)
                res.updateConfiguration(configuration, displayMetrics)
            }
            return ContextWrapper(context)
        }
    }
}
