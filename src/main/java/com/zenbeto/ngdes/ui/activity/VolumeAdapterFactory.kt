/*
 * Creates a VolumeAdapter over a new empty ArrayList of initial capacity ten.
 */
package com.zenbeto.ngdes.ui.activity

import com.zenbeto.ngdes.adapter.VolumeAdapter

internal object VolumeAdapterFactory : Function0<VolumeAdapter> {
    override fun invoke() = VolumeAdapter(ArrayList(10))
}
