/*
 * Serializable coin address record whose address, type and tag default to empty strings.
 */
package com.zenbeto.ngdes.bean

import android.graphics.Bitmap
import java.io.Serializable

data class AssetCoinAddressBean(
    val coinAddr: String? = "",
    val coinType: String? = "",
    val coinAddrTag: String? = "",
    var bm: Bitmap?
) : Serializable
