/*
 * Converts date strings between SimpleDateFormat patterns, or epoch-millisecond strings into a
 * pattern, using the default locale.
 */
package com.zenbeto.ngdes.utils

import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun formatDate(sourceDate: String, sourcePattern: String, destinationPattern: String): String {
    return try {
        val outputFormat = SimpleDateFormat(destinationPattern, Locale.getDefault())
        val inputFormat = SimpleDateFormat(sourcePattern, Locale.getDefault())
        // A failed parse or any exception yields an empty string; exceptions are logged.
        inputFormat.parse(sourceDate)?.let {
            outputFormat.format(it)
        } ?: ""
    } catch (e: Exception) {
        Timber.e(e)
        ""
    }
}

fun formatDate(pattern: String, millSeconds: String?): String {
    if(millSeconds == null) return ""
    val calendar = Calendar.getInstance()
    // A non-numeric string throws NumberFormatException here, uncaught; only null maps to an empty
    // string.
    calendar.timeInMillis = millSeconds.toLong()
    val simpleFormat = SimpleDateFormat(pattern, Locale.getDefault())
    return simpleFormat.format(calendar.time)
}
