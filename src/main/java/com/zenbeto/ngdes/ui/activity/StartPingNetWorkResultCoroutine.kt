package com.zenbeto.ngdes.ui.activity

fun startPingNetWorkResult(hostStr: String, strInfo: String, foo: (String, String?) -> Unit) {
    // Empty output reports a null time.
    if (strInfo.isEmpty()) {
        foo(hostStr, null)
    } else {
        // round-trip time between the last "time=" and the first "ms" of the ping output
        val indexStart = strInfo.lastIndexOf("time=") + 5
        val indexEnd = strInfo.indexOf("ms")
        // For "time=12.3 ms" this yields "12.3 ", trailing space kept.
        val resultStr = strInfo.subSequence(indexStart, indexEnd)
        foo(hostStr, resultStr.toString())
    }
}
