/*
 * Creates a fresh KlineInfo instance each time it is invoked.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.socket.socket.listener.KlineInfo

internal object KlineInfoFactory : Function0<KlineInfo> {
    override fun invoke() = KlineInfo()
}
