/*
 * Checks what the system triggers: a boot broadcast must start the service with the RUN action,
 * and a free tariff's queued disconnection work, once due, must take a running session down to
 * Done.
 */
package com.talnevik

import android.content.Intent
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** What the system starts: the boot receiver and the disconnection work. */
class SystemJobsTest : HostTest() {
    @Test
    fun bootStartsTheService() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        // idle() alone does not make the start show, so the test polls for up to 5 seconds; peek
        // leaves the intent queued.
        val until = System.currentTimeMillis() + 5_000
        var started: Intent? = null
        while (started == null && System.currentTimeMillis() < until) {
            started = shadowOf(app).peekNextStartedService()
            Thread.sleep(10)
        }
        assertEquals("RUN", started!!.action)
        deliver()
        assertNotNull(vpnServer)
    }

    @Test
    fun disconnectionWorkStopsAFreeTariff() {
        storage.tariffId = "free"
        vpn.start(startParams())
        deliver()
        val work = disconnectionWork().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        deliver()
        // Exactly one distinct state comes before Started, and drop(1) skips it.
        assertEquals(listOf("Started", "DisconnectInProgress", "Stopped", "Done"), JsEvents.states().distinct().drop(1))
    }
}
