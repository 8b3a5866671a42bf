/*
 * Callbacks for auth, connection, restricted-port and lifecycle events. Every method has an empty
 * default, so implementers override only what they need.
 */
package com.renvovel.core

/**
 * The callback interface for the core libraries.
 */
interface RenvoVelListener {

    fun onAuthError(error: String) {}

    fun onConnectionError() {}

    fun onConnectionSuccess() {}

    fun onRestrictedPort(type: Int, ip: String, domain: String, port: Int) {}

    fun onRefreshAccessToken(refreshToken: String, accessToken: String) {}

    fun onStarted() {}

    fun onStopped() {}
}
