/*
 * Holds one start request: app, ACL, proxy and port change entities, blacklisted package IDs, and
 * DNS, UDP and ICMP proxy flags.
 */
package com.valtavo.module.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StartRequestEntity(
    val appChangesEntity: AppChangesEntity,
    val aclChangesEntity: AclChangesEntity,
    val proxyChangesEntity: ProxyChangesEntity,
    val blacklistPackageIds: List<String>,
    val isDnsProxingEnabled: Boolean,
    val openPortsEntity: PortsChangesEntity,
    @Json(name = "proxyUdp") val isProxyUdp: Boolean,
    @Json(name = "proxyIcmp") val isProxyIcmp: Boolean
)
