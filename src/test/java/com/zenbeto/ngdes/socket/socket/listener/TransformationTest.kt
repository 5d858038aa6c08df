/*
 * Feeds raw payloads to the markets listener that Transformation builds for a socket info object
 * whose push is captured into a list. A push happens only while isReceive is set and the payload
 * decodes as a MarketResp. Anything else is dropped without throwing.
 */
package com.zenbeto.ngdes.socket.socket.listener

import com.ourbit.market.v3.proto.MarketProto
import com.zenbeto.ngdes.socket.socket.SocketInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TransformationTest {
    private val pushed = mutableListOf<Any>()
    /**
     * Overrides the push so that each message is recorded instead of sent on.
     */
    private val info = object : SocketInfo() {
        override fun subscribePush(msg: Any) {
            pushed.add(msg)
        }
    }
    /**
     * A serialized response with one market whose close is 41000.5, so the decoded message can be
     * recognised.
     */
    private val markets = MarketProto.MarketResp.newBuilder()
        .addMarkets(MarketProto.Market.newBuilder().setInstrumentId("BTCUSDTPERP").setClose("41000.5"))
        .build().toByteArray()

    @Test
    fun marketsEventIsDecodedAndPushedOnlyWhileReceiving() {
        val transformation = Transformation()
        val listener = transformation.getMarketsListener(info)
        listener.call(markets)
        // isReceive starts false, so the first event is dropped.
        assertTrue(pushed.isEmpty())

        transformation.isReceive = true
        listener.call(markets)
        val resp = pushed.single() as MarketProto.MarketResp
        assertEquals("41000.5", resp.getMarkets(0).close)
    }

    @Test
    fun malformedOrMissingPayloadIsDropped() {
        val transformation = Transformation().apply { isReceive = true }
        val listener = transformation.getMarketsListener(info)
        // Bytes that do not decode, a non-byte argument and a call with no argument are each
        // dropped; a throw from any of them would fail the test.
        listener.call(byteArrayOf(0x0a, 0x7f))
        listener.call("not bytes")
        listener.call()
        assertTrue(pushed.isEmpty())
    }
}
