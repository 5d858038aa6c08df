package com.zenbeto.ngdes.apis.network.netState;

import com.zenbeto.ngdes.GlobalValue;

/**
 * Listener for connectivity changes, with one call when a network appears and one when it is lost.
 */
public interface NetChangeObserver {
    /**
     * network change event
     *
     * @param type network type
     */
    void onNetConnected(GlobalValue.NetType type);

    /**
     * Network invalid state
     */
    void onNetDisConnect();
}
