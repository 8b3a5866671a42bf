/*
 * Settings a tunnel is built from. Allowed apps, routes and session must be supplied, while
 * address, DNS, MTU and family have IPv4 defaults.
 */
package com.renvovel.core

import android.system.OsConstants
import com.renvovel.core.entity.VpnRoute

data class VpnServiceConfiguration(
    val allowedApps: List<String>,
    val address: VpnRoute = VpnRoute("10.2.3.1", 32),
    val routes: Collection<VpnRoute>,
    val dnsServer: String = "1.1.1.1",
    val mtu: Int = 1500,
    val family: Int = OsConstants.AF_INET,
    val session: String
)
