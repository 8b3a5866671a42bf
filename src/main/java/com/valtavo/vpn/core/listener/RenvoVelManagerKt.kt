@file:JvmName("RenvoVelManagerKt")

package com.valtavo.vpn.core.listener

import com.valtavo.vpn.network.CIDRIP
import com.valtavo.vpn.network.NetworkSpace
import com.renvovel.core.entity.VpnRoute

fun initRoutes(): List<VpnRoute> {
    val network = NetworkSpace()
    network.addIP(CIDRIP("192.168.0.0", 16), false) //private network (class C)
    network.addIP(CIDRIP("172.16.0.0", 12), false) //private network (class B)
    network.addIP(CIDRIP("10.0.0.0", 8), false) //private network (class A)
    network.addIP(CIDRIP("100.64.0.0", 10), false) //shared address space (100.64.0.0/10)
    network.addIP(CIDRIP("127.0.0.0", 8), false) //loopback address
    network.addIP(CIDRIP("169.254.0.0", 16), false) //link local address
    network.addIP(CIDRIP("224.0.0.0", 4), false) //multicast-addresses
    network.addIP(CIDRIP("0.0.0.0", 0), true) //0.0.0.0/0
    return network.positiveIPList.map { address ->
        VpnRoute(
                ip = address.iPv4Address,
                prefix = address.networkMask,
        )
    }
}
