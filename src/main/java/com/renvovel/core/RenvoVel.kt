/*
 * Declares the calls the app makes into the core: listener registration, auth setup and token
 * requests, VPN init and teardown, start and stop on a tunnel descriptor, and setting the node,
 * default connection type, ports and ACL.
 */
package com.renvovel.core

import android.content.res.AssetManager

/**
 * Interface responsible for keeping implementation agnostic as possible.
 */
interface RenvoVel {

    fun addListener(listener: RenvoVelListener)

    fun removeListener(listener: RenvoVelListener)

    fun coreAuthInit(apiVersion: String, destination: String, userAgent: String, assetManager: AssetManager)

    fun coreAuthStop()

    fun coreVpnInit(logLevel: Int, dnsProxing: Boolean, udpProxing: Boolean, icmpProxing: Boolean)

    fun coreVpnDone()

    fun isInitialized(): Boolean

    fun coreAuthGetToken(credentials: String)

    fun coreVpnStart(fd: Int)

    fun coreVpnStop()

    fun coreVpnSetVPNNode(host: String, port: Int)

    fun coreVpnSetDefaultType(connectionType: Int)

    fun coreVpnSetPorts(ports: List<Int>?, type: String)

    fun coreVpnSetVPNAcl(acl: String, isAppend: Boolean)
}
