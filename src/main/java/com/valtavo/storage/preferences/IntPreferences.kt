/*
 * Property delegate that maps an Int property onto one SharedPreferences key.
 */
package com.valtavo.storage.preferences

import android.content.SharedPreferences

import kotlin.reflect.KProperty

/**
 * SharedPreferences int; 0 where none was stored.
 */
class IntPreferences(
    val preferences: SharedPreferences,
    val key: String
) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Int =
        preferences.getInt(key, 0)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        // apply updates the in-memory copy at once and writes to disk in the background, without
        // reporting a result.
        preferences.edit().putInt(key, value).apply()
    }
}
