/*
 * Returns a new default-constructed PositionInfo each time it is called.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.socket.socket.listener.PositionInfo

object PositionInfoFactory : () -> PositionInfo {
    override fun invoke(): PositionInfo {
        return PositionInfo()
    }
}
