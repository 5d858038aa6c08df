/*
 * Pairs a list of activity entries with a list of banners; either list may be null.
 */
package com.zenbeto.ngdes.bean

class BannerDataBean(
    val activity: List<BannerActivityBean>?,
    val banner: List<Banner>?
)
