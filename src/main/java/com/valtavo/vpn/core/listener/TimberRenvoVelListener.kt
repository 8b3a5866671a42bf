/*
 * RenvoVelListener implementation that only logs through Timber: failures at warn level and
 * everything else at debug.
 */
package com.valtavo.vpn.core.listener

import com.renvovel.core.RenvoVelListener
import timber.log.Timber

/**
 * Logs each callback of the core.
 */
class TimberRenvoVelListener : RenvoVelListener {

    override fun onAuthError(error: String) {
        Timber.w("onAuthError: %s", error)
    }

    override fun onConnectionError() {
        Timber.w("onConnectionError")
    }

    override fun onConnectionSuccess() {
        Timber.d("onConnectionSuccess")
    }

    /**
     * All four arguments appear in the log line, with type as its raw number.
     */
    override fun onRestrictedPort(type: Int, ip: String, domain: String, port: Int) {
        Timber.d("onRestrictedPort: type = %d, ip = %s, domain = %s, port = %d", type, ip, domain, port)
    }

    /**
     * Only the event is logged; neither token value is written out.
     */
    override fun onRefreshAccessToken(refreshToken: String, accessToken: String) {
        Timber.d("onRefreshAccessToken")
    }

    override fun onStarted() {
        Timber.d("onStarted")
    }

    override fun onStopped() {
        Timber.d("onStopped")
    }
}
