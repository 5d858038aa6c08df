/*
 * Supplies a fresh AssetInfo, built with no arguments, on each call.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.socket.socket.listener.AssetInfo

internal object AssetInfoProvider : () -> AssetInfo {
    override fun invoke(): AssetInfo = AssetInfo()
}
