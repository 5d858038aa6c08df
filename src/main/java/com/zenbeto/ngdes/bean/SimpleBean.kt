/*
 * Mutable holder whose fields stay false and empty until assigned.
 */
package com.zenbeto.ngdes.bean

class SimpleBean {
    var state = false
    var content = ""
    var str1 = ""
    var str2 = ""
}
