/*
 * Shared Robolectric base for the host tests. JsEvents stands in for JavaScript's device event
 * emitter and records every event, and HostTest wires it into a BridgeReactContext through a
 * mocked CatalystInstance. HostTest also builds the native modules from VpnModulePackage against
 * that context and swaps the core in Koin for a proxy that records calls whose names start with
 * "core". deliver feeds the intents started for VpnServer into a single service controller, and
 * the promise helpers read what a mocked Promise was answered with.
 */
package com.talnevik

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.renvovel.core.RenvoVel
import com.valtavo.VpnModulePackage
import com.valtavo.VpnServer
import com.valtavo.storage.VpnPreferencesStorage
import com.valtavo.vpn.VpnBridge
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The JavaScript side: records each event that the native side sends. */
object JsEvents : RCTDeviceEventEmitter {
    /**
     * Being an object, this list is shared across tests, which is why the init block clears it
     * before each one.
     */
    val list = mutableListOf<Pair<String, Any?>>()

    override fun emit(eventName: String, data: Any?) {
        list += eventName to data
    }

    fun names() = list.map { it.first }

    /**
     * Reads the "state" string of each onVpnStateChanges event, in the order the events were sent.
     */
    fun states() = list.filter { it.first == "onVpnStateChanges" }.map { (it.second as JavaOnlyMap).getString("state") }
}

/**
 * Plays the host's part around the project's own code: the JavaScript side (a React context whose
 * event emitter records each event) and the system's part (service intents delivered to one
 * VpnServer, the running-services list, WorkManager's test initialisation).
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    val app: Application = ApplicationProvider.getApplicationContext()
    val coreCalls = mutableListOf<String>()
    /**
     * Read from Koin before the init block replaces the binding, so this is the application's own
     * core, which the recorder forwards to.
     */
    val core: RenvoVel = GlobalContext.get().get()
    val storage: VpnPreferencesStorage = GlobalContext.get().get()
    /**
     * Created when the first intent is delivered and reused afterwards, so every command reaches
     * the same service instance.
     */
    private var server: ServiceController<VpnServer>? = null
    private var startId = 0

    val reactContext = BridgeReactContext(app).apply {
        // Deep stubs let any call on the instance return a usable mock, and only the emitter
        // lookup is pinned to JsEvents.
        val instance = Mockito.mock(CatalystInstance::class.java, Mockito.RETURNS_DEEP_STUBS)
        Mockito.`when`(instance.getJSModule(RCTDeviceEventEmitter::class.java)).thenReturn(JsEvents)
        initializeWithInstance(instance)
    }

    init {
        JsEvents.list.clear()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // The core that the application made, with each call it is given written down.
        val recorder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RenvoVel::class.java)) { _, method, args ->
            if (method.name.startsWith("core")) coreCalls += method.name + (args?.toList() ?: "")
            // Every call is forwarded to the original core, whether or not it was recorded.
            method.invoke(core, *(args ?: arrayOf()))
        } as RenvoVel
        loadKoinModules(module { single<RenvoVel> { recorder } })
    }

    /**
     * Declared after the init block, so the modules are created only once the recorder is bound in
     * Koin.
     */
    val modules: Map<String, NativeModule> =
        VpnModulePackage().createNativeModules(reactContext).associateBy { it.name }
    val vpn = modules["VpnModule"] as VpnBridge

    @After
    fun stopHost() {
        stopKoin()
    }

    val vpnServer: VpnServer? get() = server?.get()

    /** Delivers each intent sent to VpnServer, then runs what the main looper holds. */
    fun deliver() {
        while (true) {
            val intent: Intent = shadowOf(app).nextStartedService ?: break
            // The first intent creates the service and marks it as running in ActivityManager's
            // list; later intents reuse it.
            val controller = server ?: Robolectric.buildService(VpnServer::class.java).create().also {
                server = it
                setRunning(true)
            }
            // Each delivery gets the next start id: 1, then 2, then 3.
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        // Idling afterwards runs whatever the commands posted to the main looper.
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** An activity in front, as React Native reports it to the context. */
    fun resumedActivity(): Activity =
        Robolectric.buildActivity(Activity::class.java).setup().get().also { reactContext.onHostResume(it) }

    fun disconnectionWork(): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(VpnServer.DISCONNECTION_WORK_NAME).get()

    fun setRunning(running: Boolean) {
        val info = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, VpnServer::class.java) }
        // Passing false makes the service look stopped to code that lists running services.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(if (running) listOf(info) else emptyList())
    }

    fun notification(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(VpnServer.FOREGROUND_NOTIFICATION_ID)

    fun notificationText() = notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    fun promise(): Promise = Mockito.mock(Promise::class.java)

    /** What JavaScript's promise was resolved with. */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolved(promise: Promise): T = answer(promise, "resolve").single() as T

    fun rejected(promise: Promise): List<Any?> = answer(promise, "reject")

    private fun answer(promise: Promise, method: String): List<Any?> {
        // single() fails the test if the promise was answered more than once or not at all.
        val invocation = Mockito.mockingDetails(promise).invocations.single()
        // This also fails when the promise was answered the other way, for example rejected when a
        // resolve was expected.
        assertEquals(method, invocation.method.name)
        return invocation.arguments.toList()
    }

    /** Runs the main looper until the promise is answered. */
    fun await(promise: Promise): Promise {
        val until = System.currentTimeMillis() + 10_000
        // Stops at the first call that reaches the promise or after 10 seconds. On a timeout the
        // promise comes back unanswered, so resolved or rejected then fails.
        while (Mockito.mockingDetails(promise).invocations.isEmpty() && System.currentTimeMillis() < until) {
            idle()
            Thread.sleep(10)
        }
        return promise
    }

    /**
     * Start parameters as JavaScript would send them, with numbers given as doubles such as port
     * 443.0, because JavaScript numbers are doubles.
     */
    fun startParams(apps: List<String> = listOf("org.example.browser", "org.example.mail")) = JavaOnlyMap.of(
        "packageIds", JavaOnlyArray.from(apps),
        "aclChanges", JavaOnlyMap.of("subscriptionAclJsonRaw", "{\"allow\":[]}", "adblockAclJsonRaw", "{\"block\":[]}"),
        "proxyChanges", JavaOnlyMap.of("ip", "198.51.100.7", "domain", "node.example.org", "port", 443.0, "connectionType", "NONE"),
        "connectionType", "NONE",
        "blacklist", JavaOnlyArray.of("org.example.bank"),
        "isDnsProxingEnabled", true,
        "openPortsChanges", JavaOnlyMap.of("ports", JavaOnlyArray.of(80.0, 443.0), "portManagementMethod", "include"),
        "proxyUdp", true,
        "proxyIcmp", false
    )
}
