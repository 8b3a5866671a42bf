/*
 * Walks one full session and prints the events and notification text for reading. The launcher
 * activity must come up resumed with BootTheme and the "main" component. A free-tariff start must
 * call the core's init and setters in a fixed order and queue the disconnection work. Stop must
 * then go down to Done and cancel that work.
 */
package com.talnevik

import androidx.lifecycle.Lifecycle
import androidx.work.WorkInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start: the application that the manifest names, its launcher activity opened from the launch
 * intent, the native modules as VpnModulePackage makes them, VpnModule.start with a sample request,
 * then stop. Prints what JavaScript and the user see.
 */
class VpnStartTest : HostTest() {

    @Test
    fun startThenStop() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // setup() carries the activity through create, start and resume, so it must end RESUMED.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val theme = shadowOf(activity).callGetThemeResId()
        println("MainActivity: ${activity.lifecycle.currentState}, theme 0x${Integer.toHexString(theme)}, " +
            "component \"${activity.reactActivityDelegate.mainComponentName}\"")

        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertEquals(R.style.BootTheme, theme)
        assertEquals("main", activity.reactActivityDelegate.mainComponentName)

        // A free tariff, so start must queue the disconnection work that stop later cancels.
        storage.tariffId = "free"

        vpn.start(startParams())
        deliver()
        println("events after start: " + JsEvents.list)
        println("notification: " + notificationText())

        assertEquals("Started", JsEvents.states().last())
        assertEquals("Connected", notificationText())
        assertEquals("Stop", notification().actions.single().title)
        // Only init and setter calls, in start order: init, allow ACL, block ACL with true,
        // default type, node, then ports.
        assertEquals(listOf("coreVpnInit[4, true, true, false]", "coreVpnSetVPNAcl[{\"allow\":[]}, false]",
            "coreVpnSetVPNAcl[{\"block\":[]}, true]", "coreVpnSetDefaultType[0]", "coreVpnSetVPNNode[node.example.org, 443]",
            "coreVpnSetPorts[[80, 443], include]"), coreCalls.filter { it.startsWith("coreVpnSet") || it.startsWith("coreVpnInit") })
        assertEquals(WorkInfo.State.ENQUEUED, disconnectionWork().single().state)

        JsEvents.list.clear()
        vpn.stop()
        deliver()
        println("events after stop: " + JsEvents.list)
        println("notification: " + notificationText())

        assertEquals(listOf("DisconnectInProgress", "Stopped", "Done"), JsEvents.states())
        assertEquals("Stop service", notification().actions.single().title)
        assertEquals(WorkInfo.State.CANCELLED, disconnectionWork().single().state)
    }
}
