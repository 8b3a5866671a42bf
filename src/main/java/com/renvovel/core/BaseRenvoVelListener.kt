/*
 * Forwards every core callback to a set of registered listeners. Each override loops over the set
 * and passes the same arguments on unchanged, so one instance can be handed to the core while
 * callers add or remove many listeners. Because the backing store is a set, adding the same
 * listener twice keeps only one entry.
 */
package com.renvovel.core

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Base implementation of [RenvoVelListener] interface, useful for calling back lists of [RenvoVelListener]'s.
 */
open class BaseRenvoVelListener : RenvoVelListener {

    /**
     * Each loop reads a snapshot of the set, so a listener added or removed during a dispatch does
     * not disturb the loop in progress, though it may still receive that one call.
     */
    private val listeners = CopyOnWriteArraySet<RenvoVelListener>()

    override fun onRefreshAccessToken(refreshToken: String, accessToken: String) {
        for (listener in listeners) {
            listener.onRefreshAccessToken(refreshToken, accessToken)
        }
    }

    override fun onConnectionError() {
        for (listener in listeners) {
            listener.onConnectionError()
        }
    }

    override fun onConnectionSuccess() {
        for (listener in listeners) {
            listener.onConnectionSuccess()
        }
    }

    override fun onAuthError(error: String) {
        for (listener in listeners) {
            listener.onAuthError(error)
        }
    }

    override fun onRestrictedPort(type: Int, ip: String, domain: String, port: Int) {
        for (listener in listeners) {
            listener.onRestrictedPort(type, ip, domain, port)
        }
    }

    override fun onStarted() {
        for (listener in listeners) {
            listener.onStarted()
        }
    }

    override fun onStopped() {
        for (listener in listeners) {
            listener.onStopped()
        }
    }

    fun addListener(listener: RenvoVelListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: RenvoVelListener) {
        listeners.remove(listener)
    }
}
