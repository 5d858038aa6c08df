/*
 * Answers whether the stored language preference is English or Chinese.
 */
package com.zenbeto.ngdes

import com.zenbeto.ngdes.i18n.Language
import com.zenbeto.ngdes.utils.Preferences

fun isAppUsingEnglish() = Preferences.language == Language.English

fun isAppUsingChinese() = Preferences.language == Language.Chinese
