/*
 * Mutable holder pairing an id and domain with an optional websocket domain, speed and ping text.
 */
package com.zenbeto.ngdes.bean

class netWorkDomain(
    var id: String, var domain: String, var wsDomain: String?, var speed: Long = 0, var strPing: String?
){

}
