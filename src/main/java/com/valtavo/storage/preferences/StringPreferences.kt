/*
 * Property delegate that maps a nullable String property onto one SharedPreferences key; a key
 * that is absent reads as null.
 */
package com.valtavo.storage.preferences

import android.content.SharedPreferences

import kotlin.reflect.KProperty

/**
 * SharedPreferences nullable string; writing null removes the key.
 */
class StringPreferences(
    val preferences: SharedPreferences,
    val key: String
) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? =
        preferences.getString(key, null)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        // SharedPreferences.Editor treats putString with a null value as removing the key.
        preferences.edit().putString(key, value).apply()
    }
}
