/*
 * Converts a Kotlin map into a React Native WritableMap for the bridge, recursing into nested
 * maps.
 */
package com.valtavo.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Nested maps become nested WritableMaps; numbers, strings, booleans and nulls are kept.
 */
fun toWritableMap(map: Map<String, Any?>): WritableMap {
    val result = Arguments.createMap()
    // Types not listed in the branches below, such as lists, match nothing and their keys are left
    // out. An Int stays an int, while other numbers such as Long 5 become 5.0.
    map.forEach { (key, value) ->
        when (value) {
            null -> result.putNull(key)
            is String -> result.putString(key, value)
            is Boolean -> result.putBoolean(key, value)
            is Int -> result.putInt(key, value)
            is Number -> result.putDouble(key, value.toDouble())
            is Map<*, *> -> result.putMap(key, toWritableMap(value.entries.associate { it.key.toString() to it.value }))
        }
    }
    return result
}
