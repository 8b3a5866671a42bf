/*
 * Port settings sent by the JavaScript side, built from a bridge map by from() or read from JSON
 * by its adapter.
 */
package com.valtavo.module.entity

import com.facebook.react.bridge.ReadableMap
import com.squareup.moshi.JsonClass

/**
 * Ports may be null; the core is then given no port list.
 */
@JsonClass(generateAdapter = true)
data class PortsChangesEntity(
    val ports: List<Int>?,
    val portManagementMethod: String
) {
    companion object {
        /**
         * An absent or null "ports" gives null ports; a missing map or method gives an empty method.
         */
        @JvmStatic
        fun from(map: ReadableMap?): PortsChangesEntity {
            // The takeIf guard leaves ports null when the map is missing, when it has no "ports"
            // key or when the value is null, instead of giving an empty list.
            val ports = map?.takeIf { it.hasKey("ports") && !it.isNull("ports") }?.getArray("ports")
            // Each array element is read with getInt, so the list has exactly the array's length.
            return PortsChangesEntity(
                ports?.let { array -> List(array.size()) { array.getInt(it) } },
                map?.getString("portManagementMethod").orEmpty()
            )
        }
    }
}
