/*
 * Drives VpnModule as JavaScript would and checks three things: the core calls it makes, the state
 * events JavaScript receives, and what is left in storage. The started() helper brings a session
 * to Started and then empties the event and call logs, so each test sees only what its own change
 * causes. Changes to apps or proxy restart the session with the stored request merged. Changes to
 * ports or ACL are applied to the running core without a restart. Other tests cover tokens, the
 * consent screen, the notification's actions and which real classes the application wires in.
 */
package com.talnevik

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.dorvino.android.vpn.core.NativeRenvoVel
import com.valtavo.VpnModulePackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.verify
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** The jobs that JavaScript starts through VpnModule, and the notification's actions. */
class VpnModuleJobsTest : HostTest() {
    /**
     * Clearing both logs here makes later exact-list assertions cover only the change under test.
     */
    private fun started() {
        vpn.start(startParams())
        deliver()
        assertEquals("Started", JsEvents.states().last())
        JsEvents.list.clear()
        coreCalls.clear()
    }

    @Test
    fun appsAndProxyChangesRestartWithTheMergedRequest() {
        started()
        vpn.onAppsChanges(JavaOnlyArray.of("org.example.chat", "org.example.maps"))
        deliver()
        assertEquals(listOf("org.example.chat", "org.example.maps"), storage.startRequestEntity!!.appChangesEntity.appsWhitelist)
        // An app change restarts the session: it stops to Done, then starts again.
        assertEquals(listOf("Stopped", "Done", "StartInProgress", "Started"), JsEvents.states().distinct())

        coreCalls.clear()
        // Numbers come from JavaScript as doubles; 8443.0 must reach the core as 8443, and a null
        // ip is accepted.
        vpn.onProxyChanges(JavaOnlyMap.of("ip", null, "domain", "node2.example.org", "port", 8443.0, "connectionType", "NONE"))
        deliver()
        assertTrue(coreCalls.contains("coreVpnSetVPNNode[node2.example.org, 8443]"))
        assertEquals("node2.example.org", storage.startRequestEntity!!.proxyChangesEntity.domain)
        // The earlier app change survives the proxy change, so the restart uses the merged stored
        // request.
        assertEquals(listOf("org.example.chat", "org.example.maps"), storage.startRequestEntity!!.appChangesEntity.appsWhitelist)
        assertEquals("Started", JsEvents.states().last())
    }

    @Test
    fun portsAndAclChangesAreStoredAndApplied() {
        started()
        vpn.onPortsChanges(JavaOnlyMap.of("ports", JavaOnlyArray.of(8080.0, 8443.0), "portManagementMethod", "exclude"))
        vpn.onAclChanges("{\"allow\":[\"a\"]}", "{\"block\":[\"b\"]}")
        deliver()
        // The exact list proves no restart: ports first, then the allow ACL with false and the
        // block ACL with true.
        assertEquals(listOf("coreVpnSetPorts[[8080, 8443], exclude]", "coreVpnSetVPNAcl[{\"allow\":[\"a\"]}, false]",
            "coreVpnSetVPNAcl[{\"block\":[\"b\"]}, true]"), coreCalls)
        assertEquals(listOf(8080, 8443), storage.portsChangesEntity!!.ports)
        assertEquals("{\"block\":[\"b\"]}", storage.aclChangesEntity!!.adblockAclJsonRaw)
    }

    @Test
    fun requestAccessTokenStoresAndSendsTheTokens() {
        storage.baseAuthUrl = "https://auth.example.org"
        vpn.requestAccessToken("device-1", "Brand", "1.0.396", "396")
        deliver()
        // The user agent is built as brand/version (build), here Brand/1.0.396 (396); only the
        // first three arguments are checked.
        assertTrue(coreCalls.single { it.startsWith("coreAuthInit") }.startsWith("coreAuthInit[1.0.396, https://auth.example.org, Brand/1.0.396 (396), "))
        // The token goes to JavaScript in an onAccessToken map under "token" and is also stored.
        assertEquals("access.device-1", (JsEvents.list.single { it.first == "onAccessToken" }.second as JavaOnlyMap).getString("token"))
        assertEquals("access.device-1", storage.accessToken)
        assertEquals("refresh.device-1", storage.refreshToken)
    }

    @Test
    fun stateRunningAndTokens() {
        vpn.sendState()
        assertEquals(listOf("Unknown"), JsEvents.states())
        val notRunning = promise()
        vpn.isRunning(notRunning)
        verify(notRunning).resolve(false)

        vpn.run()
        deliver()
        val running = promise()
        vpn.isRunning(running)
        verify(running).resolve(true)
        assertEquals("Ready to connect", notificationText())
        // setState("Started") does not change what sendState reports, which stays Unknown.
        vpn.setState("Started")
        vpn.sendState()
        deliver()
        assertEquals(listOf("Unknown", "Unknown"), JsEvents.states())

        storage.accessToken = "a"
        storage.refreshToken = "r"
        val cleared = promise()
        // onAuthError resolves null and clears both tokens.
        vpn.onAuthError(cleared)
        verify(cleared).resolve(null)
        assertNull(storage.accessToken)
        assertNull(storage.refreshToken)
    }

    @Test
    fun requestVpnPermissionsGoesThroughTheConsentScreen() {
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        val activity = resumedActivity()
        val promise = promise()
        vpn.requestVpnPermissions(promise)
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.net.vpn.CONSENT", consent.intent.action)

        reactContext.onActivityResult(activity, consent.requestCode, Activity.RESULT_OK, null)
        verify(promise).resolve(true)
    }

    @Test
    fun notificationActionsReachTheService() {
        started()
        // While started, the single action is Stop, and sending it runs the full disconnect
        // sequence.
        notification().actions.single().actionIntent.send()
        deliver()
        assertEquals(listOf("DisconnectInProgress", "Stopped", "Done"), JsEvents.states())

        val stopService = notification().actions.single()
        assertEquals("Stop service", stopService.title)
        // Once Done, the action becomes Stop service, which makes the service stop itself.
        stopService.actionIntent.send()
        deliver()
        assertTrue(shadowOf(vpnServer).isStoppedBySelf)
    }

    @Test
    fun applicationStartsTheRealClasses() {
        assertTrue(app is MainApplication)
        assertTrue(core is NativeRenvoVel)
        val host = (app as ReactApplication).reactNativeHost
        // getPackages is protected, so reflection opens it to check that VpnModulePackage is among
        // the host's packages.
        val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }.invoke(host) as List<*>
        assertTrue(packages.any { it is VpnModulePackage })
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(ComponentName(app, MainActivity::class.java), launcher.component)
    }
}
