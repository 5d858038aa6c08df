/*
 * Immutable, Java-serializable advertisement record holding a URL, an optional title and a
 * dark-color flag.
 */
package com.zenbeto.ngdes.bean

import java.io.Serializable

data class AdvertisementBean(val url: String, val isDarkColor: Boolean, val title: String?) :
    Serializable
