/*
 * Creates a fresh TradesInfo instance each time it is invoked.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.socket.socket.listener.TradesInfo

internal object TradesInfoFactory : Function0<TradesInfo> {
    override fun invoke() = TradesInfo()
}
