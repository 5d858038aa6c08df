/*
 * Supplies a new, empty KLineChartAdapter for KChartBean data on every invoke call.
 */
package com.zenbeto.ngdes.ui.activity

import com.icechao.klinelib.adapter.KLineChartAdapter
import com.zenbeto.ngdes.bean.KChartBean

internal object KLineChartAdapterFactory : Function0<KLineChartAdapter<KChartBean>> {
    override fun invoke() = KLineChartAdapter<KChartBean>()
}
