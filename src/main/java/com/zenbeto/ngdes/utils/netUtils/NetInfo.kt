/*
 * Holds one probe result, and sorting orders results by ascending time.
 */
package com.zenbeto.ngdes.utils.netUtils

class NetInfo (val time: Int, val url: String, val wsDomain: String) : Comparable<NetInfo> {
    override fun compareTo(other: NetInfo): Int {
        return time -other.time
    }
}
