/*
 * Checks that requesting an access token reports onAuthError both to JavaScript and in the
 * notification, and that the core's auth is initialised only once across two requests.
 */
package com.talnevik

import org.junit.Assert.assertEquals
import org.junit.Test

/** Auth failures, in a process of their own: the core's auth is initialised once per process. */
class AuthErrorTest : HostTest() {

    @Test
    fun requestAccessTokenWithoutAuthUrlSendsAuthErrorAndAuthIsInitialisedOnce() {
        vpn.requestAccessToken("device-1", "Brand", "1.0.396", "396")
        deliver()
        // Only events whose names start with "onA" are compared, so other events do not affect the
        // assertion.
        assertEquals(listOf("onAuthError"), JsEvents.names().filter { it.startsWith("onA") })
        assertEquals("Sign-in failed", notificationText())

        // The second attempt, made with a base URL set, still reports an auth error here but must
        // not initialise the core's auth again.
        storage.baseAuthUrl = "https://auth.example.org"
        vpn.requestAccessToken("device-1", "Brand", "1.0.396", "396")
        deliver()
        assertEquals(listOf("onAuthError", "onAuthError"), JsEvents.names().filter { it.startsWith("onA") })
        assertEquals(1, coreCalls.count { it.startsWith("coreAuthInit") })
    }
}
