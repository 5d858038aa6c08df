/*
 * Converts market protobuf messages into TransformMarketBean entries through
 * SocketUtil.marketsInfo.setHttpData and pushes the result back into marketsInfo. The currently
 * selected market goes first as a one-item list, then the whole list follows.
 */
package com.zenbeto.ngdes.ui.fragment

import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.bean.TransformMarketBean
import com.zenbeto.ngdes.socket.socket.SocketUtil
import com.ourbit.market.v3.proto.MarketProto

internal object HomeListHandler : (List<MarketProto.Market>) -> Unit {
    override fun invoke(markets: List<MarketProto.Market>) {
        try {
            val list: ArrayList<TransformMarketBean> = SocketUtil.marketsInfo.setHttpData(markets)
            // Matches on GlobalValue.selectMarketId; when no market matches, only the full list is
            // pushed.
            val selectedMarket: TransformMarketBean? = list.filterIndexed { _, transformMarketBean ->
                transformMarketBean.marketId == GlobalValue.selectMarketId
            }.firstOrNull()
            // Push the selected market first, then the full list
            if (selectedMarket != null) SocketUtil.marketsInfo.add(arrayListOf(selectedMarket))
            SocketUtil.marketsInfo.add(list)
        } catch (e: Exception) {

        }
    }
}
