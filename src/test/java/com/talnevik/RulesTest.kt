/*
 * Tests the rules beneath the VPN jobs. They cover how the start request and its pending changes
 * are kept as JSON in shared preferences, and which states RenvoVelManager reports and when. They
 * also cover the notification's text and action, when the disconnection worker stops the service,
 * how bad bridge input is answered, and how the consent request settles its promise. The manager
 * tests record every reported state in states, so each assertion reads the exact sequence a
 * listener would get.
 */
package com.talnevik

import android.app.Activity
import android.content.Intent
import android.os.ParcelFileDescriptor
import androidx.work.testing.TestWorkerBuilder
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.renvovel.core.FileDescriptorProvider
import com.renvovel.core.VpnServiceConfiguration
import com.renvovel.core.entity.RenvoVelError
import com.renvovel.core.entity.RenvoVelState
import com.valtavo.PackageConfig
import com.valtavo.module.entity.AclChangesEntity
import com.valtavo.module.entity.AppChangesEntity
import com.valtavo.module.entity.PortsChangesEntity
import com.valtavo.module.entity.ProxyChangesEntity
import com.valtavo.module.entity.StartRequestEntity
import com.valtavo.storage.LocalStorage
import com.valtavo.vpn.DisconnectionWorker
import com.valtavo.vpn.VpnConnectionType
import com.valtavo.vpn.VpnNotificationManager
import com.valtavo.vpn.core.listener.RenvoVelManager
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.mockito.Mockito
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** The rules and error paths that the jobs rest on, grouped by part. */
class RulesTest : HostTest() {
    /**
     * Every part is filled in, including a null port list, so a storage round trip must keep nulls
     * as well as values.
     */
    private val request = StartRequestEntity(
        AppChangesEntity(listOf("org.example.browser", "org.example.mail")),
        AclChangesEntity("{\"allow\":[]}", "{\"block\":[]}"),
        ProxyChangesEntity(null, "node.example.org", 443, VpnConnectionType.NONE),
        listOf("org.example.bank"), true, PortsChangesEntity(null, "include"), isProxyUdp = false, isProxyIcmp = true
    )

    // JSON and storage

    @Test
    fun startRequestSurvivesStorageAndABrokenOneReadsAsNull() {
        storage.startRequestEntity = request
        assertEquals(request, storage.startRequestEntity)

        // The request lies as one JSON string under startRequestEntity in the renvovel preferences
        // (mode 0, private), so the test can corrupt it in place.
        val prefs = app.getSharedPreferences("renvovel", 0)
        val json = prefs.getString("startRequestEntity", null)!!
        // Dropping the proxyUdp field, the JSON name of isProxyUdp, must make the whole request
        // read as null rather than throw.
        prefs.edit().putString("startRequestEntity", json.replace(",\"proxyUdp\":false", "")).commit()
        assertNull(storage.startRequestEntity)
        // The block ACL is stored as a quoted JSON string; a null in its place must also read back
        // as null.
        prefs.edit().putString("startRequestEntity", json.replace("\"{\\\"block\\\":[]}\"", "null")).commit()
        assertNull(storage.startRequestEntity)
    }

    @Test
    fun storedChangesReplaceTheirPartAndClearKeepsTokens() {
        storage.startRequestEntity = request
        storage.appChangesEntity = AppChangesEntity(listOf("org.example.chat"))
        storage.portsChangesEntity = PortsChangesEntity(listOf(22, 25), "exclude")
        // Folds the separately stored app and port changes into the stored request; the proxy and
        // ACL parts keep their old values.
        storage.tryUpdateStartRequestEntity()
        assertEquals(request.copy(appChangesEntity = AppChangesEntity(listOf("org.example.chat")),
            openPortsEntity = PortsChangesEntity(listOf(22, 25), "exclude")), storage.startRequestEntity)

        storage.accessToken = "a"
        storage.refreshToken = "r"
        // clear must drop the request and the pending changes but keep both tokens.
        storage.clear()
        assertNull(storage.startRequestEntity)
        assertNull(storage.appChangesEntity)
        assertEquals("a" to "r", storage.accessToken to storage.refreshToken)
    }

    // State rules in RenvoVelManager

    private val states = mutableListOf<String>()

    /**
     * States are recorded as class names, with the error's class after a colon, as in
     * StartInProgress:Connection; JUnit builds a new instance per test, so states starts empty.
     */
    private fun manager(provider: FileDescriptorProvider) = RenvoVelManager(core, provider, storage, LocalStorage(),
        { state, error -> states += state::class.simpleName + (error?.let { ":" + it::class.simpleName } ?: "") })

    private val tun = object : FileDescriptorProvider {
        // The read end of a real pipe, whose raw number detachFd hands to the manager as the tun
        // descriptor.
        override fun provide(config: VpnServiceConfiguration) = ParcelFileDescriptor.createPipe()[0].detachFd()
    }

    @Test
    fun startOnlyWhenStartableAndStopOnlyWhenStarted() {
        val manager = manager(tun)
        // Neither stop nor restart before any start may report a state, even after idle().
        manager.stop()
        manager.restart(request)
        idle()
        assertEquals(emptyList<String>(), states)

        manager.start(request)
        // The second start must bring no state beyond these two; distinct() lets a state repeat.
        manager.start(request)
        assertEquals(listOf("StartInProgress", "Started"), states.distinct())
        states.clear()
        manager.stop()
        // The exact list shows the second stop reports nothing.
        manager.stop()
        assertEquals(listOf("DisconnectInProgress", "Stopped", "Done"), states)
    }

    @Test
    fun aFailingStepLeavesUnknownAndACoreErrorIsReported() {
        manager(object : FileDescriptorProvider {
            // A throwing provider ends the start in Unknown with no error attached.
            override fun provide(config: VpnServiceConfiguration): Int = throw IllegalArgumentException("no tun")
        }).start(request)
        assertEquals(listOf("StartInProgress", "Unknown"), states)

        states.clear()
        // A proxy entity built from the connection type alone makes the core fail, and its
        // Connection error comes with StartInProgress.
        manager(tun).start(request.copy(proxyChangesEntity = ProxyChangesEntity(VpnConnectionType.NONE)))
        assertEquals("StartInProgress:Connection", states.last())
    }

    // Notifications

    @Test
    fun errorTextWinsAndOnlyAStoppableStateOffersStop() {
        val notifications = VpnNotificationManager(app, GlobalContext.get().get<PackageConfig>())
        // The Auth error's text replaces the state's, while the single action still follows the
        // state.
        val started = notifications.buildNotification(RenvoVelState.Started(), RenvoVelError.Auth("expired")).build()
        assertEquals("Sign-in failed", started.extras.getCharSequence("android.text").toString())
        assertEquals("Stop", started.actions.single().title)
        val done = notifications.buildNotification(RenvoVelState.Done(), null).build()
        assertEquals("Ready to connect", done.extras.getCharSequence("android.text").toString())
        assertEquals("Stop service", done.actions.single().title)
    }

    // The free tariff

    @Test
    fun onlyAFreeTariffIsScheduledAndStopped() {
        storage.tariffId = "premium"
        vpn.start(startParams())
        deliver()
        assertEquals("Started", JsEvents.states().last())
        assertEquals(0, disconnectionWork().size)

        // Runs DisconnectionWorker on the calling thread, so its effect shows as soon as doWork
        // returns.
        fun work() = TestWorkerBuilder.from(app, DisconnectionWorker::class.java, Executor { it.run() }).build().doWork()
        work()
        // nextStartedService takes the intent off Robolectric's queue, so each check sees only the
        // last run's start.
        assertNull(shadowOf(app).nextStartedService)
        // A null tariff id counts as free: the worker then sends STOP.
        storage.tariffId = null
        work()
        assertEquals("STOP", shadowOf(app).nextStartedService.action)
    }

    // VpnBridge

    @Test
    fun badStartParamsReportErrorAndChangesWaitForARunningService() {
        // An unknown connection type, a map holding only packageIds, and a proxy change with
        // nothing running each give one error event and store nothing.
        vpn.start(startParams().apply { putString("connectionType", "TURBO") })
        vpn.start(JavaOnlyMap.of("packageIds", JavaOnlyArray()))
        vpn.onProxyChanges(JavaOnlyMap.of("domain", "node.example.org", "connectionType", "NONE"))
        assertEquals(listOf("error", "error", "error"), JsEvents.names())
        assertNull(storage.startRequestEntity)

        vpn.onAppsChanges(JavaOnlyArray.of("org.example.chat"))
        vpn.onPortsChanges(JavaOnlyMap.of("portManagementMethod", "exclude"))
        vpn.onAclChanges("{}", "{}")
        vpn.stop()
        // Null only when all three pending changes are null; stop must not start the service
        // either.
        assertNull(storage.appChangesEntity ?: storage.portsChangesEntity ?: storage.aclChangesEntity)
        assertNull(shadowOf(app).nextStartedService)
    }

    // VpnPermissionRequestHandler

    @Test
    fun consentResultsAndAMissingActivity() {
        // A null prepare result means consent is already given, so the promise resolves true with
        // no activity.
        ShadowVpnService.setPrepareResult(null)
        val granted = promise()
        vpn.requestVpnPermissions(granted)
        assertEquals(true, resolved(granted))

        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        val noActivity = promise()
        vpn.requestVpnPermissions(noActivity)
        // Without a current activity the consent intent cannot launch, so the promise is rejected.
        assertTrue(rejected(noActivity).single() is IllegalArgumentException)

        val activity = resumedActivity()
        val cancelled = promise()
        vpn.requestVpnPermissions(cancelled)
        val requestCode = shadowOf(activity).nextStartedActivityForResult.requestCode
        // A result for another request code must leave the Mockito promise with no call at all.
        reactContext.onActivityResult(activity, requestCode + 1, Activity.RESULT_OK, null)
        assertTrue(Mockito.mockingDetails(cancelled).invocations.isEmpty())
        reactContext.onActivityResult(activity, requestCode, Activity.RESULT_CANCELED, null)
        assertTrue(rejected(cancelled).single() is IllegalArgumentException)
    }
}
