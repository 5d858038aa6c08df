/*
 * Lists five selectable app languages. Each gives a code, a header value, a Locale, a Chinese flag
 * and a display label read from string resources through the application instance. The label is
 * the context property from Checkable, so entries can appear in a checkable list. The companion
 * returns all five in declaration order.
 */
package com.zenbeto.ngdes.i18n

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.dialogs.list.Checkable
import java.util.Locale

enum class Language : Checkable {
    /**
     * Only Chinese has a header that differs from its language code, and only Chinese sets
     * isChinese to true.
     */
    Chinese {
        override val language: String
            get() = "zh"
        override val languageHeader: String
            get() = "zh-CN"
        override val locale: Locale
            get() = Locale.SIMPLIFIED_CHINESE
        override val isChinese: Boolean
            get() = true
        // This is a getter, so the label is looked up on every read and follows the application's
        // current resource configuration.
        override val context: String
            get() = NgdesApplication.instance.getString(R.string.labelChinese)
    },
    English {
        override val language: String
            get() = "en"
        override val languageHeader: String
            get() = language
        override val locale: Locale
            get() = Locale.ENGLISH
        override val isChinese: Boolean
            get() = false
        override val context: String
            get() = NgdesApplication.instance.getString(R.string.labelEnglish)
    },

    Korean {
        // The kr code is written as a literal and is not taken from Locale.KOREAN.
        override val language: String
            get() = "kr"
        override val languageHeader: String
            get() = "kr"
        override val locale: Locale
            get() = Locale.KOREAN
        override val isChinese: Boolean
            get() = false
        override val context: String
            get() = NgdesApplication.instance.getString(R.string.labelKorean)
    },

    Japanese {
        override val language: String
            get() = "jp"
        override val languageHeader: String
            get() = "jp"
        override val locale: Locale
            get() = Locale.JAPAN
        override val isChinese: Boolean
            get() = false
        override val context: String
            get() = NgdesApplication.instance.getString(R.string.labelJapanese)
    },

    Vietnam {
        override val language: String
            get() = "vn"
        override val languageHeader: String
            get() = "vn"
        // Java has no predefined Vietnamese Locale constant, so it is built from language vi and
        // country VN.
        override val locale: Locale
            get() = Locale("vi", "VN")
        override val isChinese: Boolean
            get() = false
        override val context: String
            get() = NgdesApplication.instance.getString(R.string.labelVietnam)
    };

    abstract val language: String
    /**
     * Equals language for every entry except Chinese, which adds the region, as in zh-CN.
     */
    abstract val languageHeader: String
    abstract val locale: Locale
    abstract val isChinese: Boolean

    companion object {
        /**
         * Builds a new mutable list on every call, so a caller can change its copy without
         * affecting others.
         */
        fun toArrayList(): ArrayList<Language> {
            return arrayListOf(Chinese, English, Korean, Japanese, Vietnam)
        }
    }
}
