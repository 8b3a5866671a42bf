/*
 * Property delegate that maps a String property onto one SharedPreferences key.
 */
package com.valtavo.storage.preferences

import android.content.SharedPreferences

import kotlin.reflect.KProperty

/**
 * SharedPreferences string that always reads as one: "" where none was stored.
 */
class ExistStringPreferences(
    val preferences: SharedPreferences,
    val key: String
) {

    /**
     * orEmpty also turns a null from getString into "", so this getter never yields null.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String =
        preferences.getString(key, "").orEmpty()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        // Each assignment opens its own editor and applies at once.
        preferences.edit().putString(key, value).apply()
    }
}
