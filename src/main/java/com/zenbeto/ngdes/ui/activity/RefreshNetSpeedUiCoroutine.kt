/*
 * Stores a measured speed on the list entry matching the URL and redraws the list, and also keeps
 * it as realDelay when the URL contains the base address.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.apis.network.AppClient

import timber.log.Timber

fun NetworkSwitchActivity.refreshNetSpeedOnMain(strUrl: String, speed: Long) {
    // first domain whose name occurs in the measured URL
    val index = arrayData.indexOfFirst { strUrl.contains(it.domain) }
    // With no match the list is left unchanged.
    if (index >= 0) {
        arrayData[index].speed = speed
        adapter.notifyDataSetChanged()
    }

    Timber.d("------- link_refreshNetSpeed ${AppClient.base_http_url}  $strUrl   : $speed")
    if (strUrl.contains(AppClient.base_http_url)) {
        stateMap.put("realDelay", speed.toString())
    }
}
