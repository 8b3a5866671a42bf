/*
 * Checks the route table from initRoutes against seven reserved IPv4 blocks: no route may overlap
 * one, the route sizes must add up to exactly what those blocks leave, and no two routes may start
 * at the same address.
 */
package com.talnevik

import com.valtavo.vpn.core.listener.initRoutes
import com.valtavo.vpn.network.CIDRIP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RoutesTest {

    @Test
    fun routesCoverEveryAddressButTheSevenExcludedRanges() {
        val excluded = listOf(CIDRIP("192.168.0.0", 16), CIDRIP("172.16.0.0", 12), CIDRIP("10.0.0.0", 8),
            CIDRIP("100.64.0.0", 10), CIDRIP("127.0.0.0", 8), CIDRIP("169.254.0.0", 16), CIDRIP("224.0.0.0", 4))
        val routes = initRoutes().map { CIDRIP(it.ip, it.prefix) }

        for (route in routes) {
            assertTrue("$route overlaps an excluded range", excluded.none { it.start <= route.end && route.start <= it.end })
        }
        val covered = routes.sumOf { it.end - it.start + 1 }
        // 1L shl 32 is all 4294967296 IPv4 addresses, too large for an Int.
        val left = (1L shl 32) - excluded.sumOf { it.end - it.start + 1 }
        assertEquals(left, covered)
        assertEquals(routes.size, routes.distinctBy { it.start }.size)
    }
}
