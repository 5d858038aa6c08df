/*
 * Hands out typed, observable preference handles over the app's default SharedPreferences through
 * rx-preferences. Each call wraps the same store in a new RxSharedPreferences, built from
 * NgdesApplication.instance.
 */
package com.zenbeto.ngdes.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.zenbeto.ngdes.NgdesApplication

object PrefUtils {

    fun intPref(key: String, defValue: Int = 0): Preference<Int> =
        rxPreferences().getInteger(key, defValue)

    fun longPref(key: String, defValue: Long = 0L): Preference<Long> =
        rxPreferences().getLong(key, defValue)

    fun strPref(key: String): Preference<String> = rxPreferences().getString(key)

    /**
     * A call with only a key resolves to this overload, so it gets the library's own fallback; the
     * version below is reached only when defValue is passed explicitly.
     */
    fun boolPref(key: String): Preference<Boolean> = rxPreferences().getBoolean(key)

    fun boolPref(key: String, defValue: Boolean = true): Preference<Boolean> =
        rxPreferences().getBoolean(key, defValue)

    /**
     * A missing key yields an empty HashSet rather than null.
     */
    fun stringSetPref(key: String): Preference<Set<String>> =
        rxPreferences().getStringSet(key, HashSet<String>())

    private fun rxPreferences(): RxSharedPreferences =
        RxSharedPreferences.create(sharePreferences())

    private fun sharePreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(NgdesApplication.instance)
    }
}
