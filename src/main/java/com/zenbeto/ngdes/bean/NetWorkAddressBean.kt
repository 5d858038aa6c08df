/*
 * Mutable holder for an IP, its location and a domain list that starts empty.
 */
package com.zenbeto.ngdes.bean

import java.util.ArrayList

class NetWorkAddressBean(var ipAddr: String?, var location: String?, var networkDomainList: ArrayList<netWorkDomain> = arrayListOf())
