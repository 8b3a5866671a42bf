/*
 * Stops the VPN core and suspends the caller until the core's first onStopped callback, using a
 * one-shot listener that removes itself after resuming.
 */
package com.valtavo.vpn.core.listener

import com.renvovel.core.RenvoVel
import com.renvovel.core.RenvoVelListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class VpnRestartAction(private val renvoVel: RenvoVel) {

    suspend fun execute() = suspendCoroutine<Unit> { continuation ->
        renvoVel.addListener(object : RenvoVelListener {
            private var stopped = false

            override fun onStopped() {
                // This flag keeps a later onStopped from resuming the continuation a second time,
                // which would throw.
                if (stopped) return
                stopped = true
                continuation.resume(Unit)
                renvoVel.removeListener(this)
            }
        })
        renvoVel.coreVpnStop()
    }
}
