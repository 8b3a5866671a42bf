/*
 * Turns a VpnServiceConfiguration into an Android VPN interface. The builder is given the family,
 * session, address, routes, DNS server, MTU and allowed packages, and the established tunnel's
 * descriptor is detached and returned as an int.
 */
package com.renvovel.core

import android.content.pm.PackageManager
import android.net.VpnService
import timber.log.Timber

class FileDescriptorProviderImpl(private val vpnService: VpnService) : FileDescriptorProvider {

    override fun provide(config: VpnServiceConfiguration): Int {
        val builder = vpnService.Builder().apply {
            allowFamily(config.family)
            setSession(config.session)
            addAddress(config.address.ip, config.address.prefix)
            config.routes.forEach {
                addRoute(it.ip, it.prefix)
            }
            addDnsServer(config.dnsServer)
            setMtu(config.mtu)
            config.allowedApps.forEach {
                try {
                    addAllowedApplication(it)
                } catch (e: PackageManager.NameNotFoundException) {
                    Timber.d(e, "Failed to add allowed application $it")
                }
            }
        }
        val tunnel = builder.establish()
        // establish() returns null when VPN consent is missing, which makes this throw
        // IllegalArgumentException.
        requireNotNull(tunnel) { "onAppChanges: vpn tunnel is null, can`t establish" }
        return tunnel.detachFd()
    }
}
