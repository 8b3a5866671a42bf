/*
 * Binds the RenvoVel interface to native code: every core method is an external function, and the
 * companion's static initializer loads the library before any of them can run. If loading fails,
 * the error is logged and rethrown unless the primary ABI is x86; in that case initialized stays
 * false, and callers can check isInitialized before using the external methods.
 */
package com.dorvino.android.vpn.core

import android.content.res.AssetManager
import android.os.Build
import com.facebook.soloader.SoLoader
import com.renvovel.core.BaseRenvoVelListener
import com.renvovel.core.RenvoVel
import timber.log.Timber

/**
 * JNI bridge to the native renvovel library.
 */
class NativeRenvoVel : BaseRenvoVelListener(), RenvoVel {
    companion object {
        /**
         * Set only by the companion initializer; false means the native library did not load.
         */
        private var initialized = false

        init {
            try {
                SoLoader.loadLibrary("renvovel")
                initialized = true
            } catch (e: UnsatisfiedLinkError) {
                Timber.e(e, "Failed to load renvovel library")
                // Tolerated only on x86 devices (e.g. emulators)
                if (Build.SUPPORTED_ABIS.firstOrNull() != "x86") throw e
            }
        }
    }

    override fun isInitialized(): Boolean = initialized

    override external fun coreAuthInit(
        apiVersion: String,
        destination: String,
        userAgent: String,
        assetManager: AssetManager
    )

    override external fun coreAuthGetToken(credentials: String)
    override external fun coreAuthStop()
    override external fun coreVpnInit(logLevel: Int, dnsProxing: Boolean, udpProxing: Boolean, icmpProxing: Boolean)
    
    override external fun coreVpnStart(fd: Int)
    override external fun coreVpnStop()
    override external fun coreVpnDone()
    override external fun coreVpnSetPorts(ports: List<Int>?, type: String)
    override external fun coreVpnSetVPNNode(host: String, port: Int)
    override external fun coreVpnSetDefaultType(connectionType: Int)
    override external fun coreVpnSetVPNAcl(acl: String, isAppend: Boolean)
}
