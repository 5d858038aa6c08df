/*
 * Subclasses take messages in subscribePush; isReceive(foo) runs foo only while receiving.
 */
package com.zenbeto.ngdes.socket.socket

abstract class SocketInfo {
    //是否接受数据
    var isReceive = false

    abstract fun subscribePush(msg: Any)
    fun isReceive(foo:()->Unit) {
        if (isReceive) {
            foo()
        }
    }


}
