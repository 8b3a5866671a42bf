/*
 * Converts React Native bridge arrays into Kotlin lists.
 */
package com.valtavo.module

import com.facebook.react.bridge.ReadableArray

object TypeMapper {

    /**
     * A null array gives an empty list.
     */
    @JvmStatic
    fun toListOfStrings(array: ReadableArray?): List<String> {
        array ?: return emptyList()
        // Entries read as null are skipped, so the list can be shorter than the array: ["a", null,
        // "b"] gives ["a", "b"].
        return (0 until array.size()).mapNotNull { array.getString(it) }
    }
}
