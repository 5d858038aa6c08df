/*
 * Parses a market response from a stream, which use closes afterwards, and passes its market list
 * to foo. A null response or list returns without calling foo.
 */
package com.zenbeto.ngdes.model

import com.ourbit.market.v3.proto.MarketProto
import java.io.InputStream

internal inline fun parseMarketResponse(
    stream: InputStream?,
    crossinline foo: (MutableList<MarketProto.Market>) -> Unit
) {
    stream.use { stream ->
        // A parse failure reaches the caller's error handling.
        val parsed = MarketProto.MarketResp.parseFrom(stream)
        parsed?.run {
            foo(
                marketsList ?: return
            )
        } ?: return
    }
}
