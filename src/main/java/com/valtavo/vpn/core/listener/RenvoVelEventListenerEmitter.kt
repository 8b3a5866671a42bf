/*
 * Forwards each RenvoVel core callback to the app's EventEmitter under a fixed event name. Most
 * events carry no data. Only the access token and the restricted-port details are sent as
 * WritableMap payloads; the refresh token and the auth error text are not passed on.
 */
package com.valtavo.vpn.core.listener

import com.valtavo.events.EventEmitter
import com.valtavo.utils.toWritableMap
import com.renvovel.core.RenvoVelListener

class RenvoVelEventListenerEmitter : RenvoVelListener {

    override fun onStarted() {
        EventEmitter.emit("onStarted")
    }

    override fun onRefreshAccessToken(refreshToken: String, accessToken: String) {
        EventEmitter.emit("onAccessToken", toWritableMap(mapOf("token" to accessToken)))
    }

    override fun onAuthError(error: String) {
        EventEmitter.emit("onAuthError")
    }

    override fun onConnectionError() {
        EventEmitter.emit("onConnectionError")
    }

    override fun onConnectionSuccess() {
        EventEmitter.emit("onConnectionSuccess")
    }

    override fun onStopped() {
        EventEmitter.emit("onStopped")
    }

    override fun onRestrictedPort(type: Int, ip: String, domain: String, port: Int) {
        // The four values go into one map, so receivers read type, ip, domain and port by key.
        EventEmitter.emit("onRestrictedPort", toWritableMap(mapOf(
                "type" to type,
                "ip" to ip,
                "domain" to domain,
                "port" to port
        )))
    }
}
