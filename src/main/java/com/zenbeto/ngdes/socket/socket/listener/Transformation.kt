/*
 * Builds socket.io event listeners that turn binary protobuf frames into typed market messages and
 * hand them to a SocketInfo. Each public getter wraps its own parse step twice: in the isReceive
 * gate, which drops frames while the shared isReceive flag is false, and in getListener, which
 * pulls the first event argument out as a byte array. One Transformation instance shares that flag
 * across all the listeners it creates, so changing it pauses or resumes all of them at once.
 * Errors at every stage are printed and swallowed, so a bad frame does not propagate back into the
 * emitter.
 */
package com.zenbeto.ngdes.socket.socket.listener

import com.github.nkzawa.emitter.Emitter
import com.google.protobuf.InvalidProtocolBufferException
import com.zenbeto.ngdes.socket.socket.SocketInfo
import com.ourbit.market.v3.proto.MarketProto

class Transformation {
    /**
     * Read on each incoming event rather than when a listener is built, so listeners registered
     * earlier follow later changes. It starts false, so nothing is delivered until a caller sets
     * it to true.
     */
    var isReceive = false
    /**
     * Runs foo only while the flag is set; otherwise the frame is discarded rather than queued, so
     * messages arriving while paused are lost.
     */
    internal fun isReceive(foo: () -> Unit) {
        if (isReceive)
            foo()
    }

    /**
     * Same pattern as every getter below: parse the bytes as one MarketProto type and pass the
     * result to info.subscribePush. Only the message type differs between the getters.
     */
    fun getAccountListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    isReceive
                    // A parse failure is caught by this inner block, printed, and the message is
                    // skipped. The outer handlers in getListener only see errors raised before
                    // foo runs, such as the cast.
                    info.subscribePush(MarketProto.AccountResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getOtcListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.Otc.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getWalletListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.Wallet.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getPerpetualListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.Perpetual.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }



    fun getOrderListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.OrderResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getPositionListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.PositionResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getAssetListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.AssetResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getEntrustListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.EntrustResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getKlineListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.KlineResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getMarketsListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.MarketResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getTradesListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.TradeResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getSessionListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.SessionNotifyResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getStopOrderInfoListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.StopOrderMarketNotifyResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Funding rate frames go through the same gate and parse as the other getters, and a malformed
     * frame is printed and dropped like theirs.
     */
    fun getFundingRateListener(info: SocketInfo): Emitter.Listener {
        return getListener { args ->
            isReceive {
                try {
                    info.subscribePush(MarketProto.FundingRateResp.parseFrom(args))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Adapts a byte-array handler to Emitter.Listener. The returned listener receives the raw
     * vararg of event arguments and uses only the first one; any further arguments are ignored.
     */
    private fun getListener(foo: (ByteArray)->Unit):Emitter.Listener{
        return Emitter.Listener {obj ->
            try {
                // If the event carries no arguments, the index throws. If the first argument is
                // not a ByteArray, for example a string payload, the cast throws. Both cases land
                // in the Exception branch below, and that event is skipped.
                foo.invoke(obj[0] as ByteArray)
            } catch (e: InvalidProtocolBufferException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }catch (t:Throwable){
                t.printStackTrace()
            }
        }
    }

}
