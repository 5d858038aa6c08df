/*
 * Time intervals from one minute to one month, each paired with a short string such as "5min".
 */
package com.zenbeto.ngdes.socket.socket

enum class TimeBlock(val value: String) {
    ONEMIN("1min"),
    FIVEMIN("5min"),
    FIFTEENMIN("15min"),
    THIRTYMIN("30min"),
    ONEHOUR("1hour"),
    FOURHOUR("4hour"),
    ONEDAY("1day"),
    ONEWEEK("1week"),
    ONEMONTH("1month");
}
