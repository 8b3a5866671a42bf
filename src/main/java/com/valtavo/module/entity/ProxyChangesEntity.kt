package com.valtavo.module.entity

import com.squareup.moshi.JsonClass
import com.valtavo.vpn.VpnConnectionType

/**
 * The VPN node (domain and port) and the connection type; ip may be null.
 */
@JsonClass(generateAdapter = true)
data class ProxyChangesEntity(
    val ip: String?,
    val domain: String,
    val port: Int,
    val connectionType: VpnConnectionType
) {
    /**
     * Carries only the connection type: no ip, an empty domain and port 0.
     */
    constructor(connectionType: VpnConnectionType) : this(null, "", 0, connectionType)
}
