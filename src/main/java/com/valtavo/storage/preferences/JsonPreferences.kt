/*
 * Property delegate that keeps one value as JSON under a fixed SharedPreferences key.
 */
package com.valtavo.storage.preferences

import android.content.SharedPreferences

import com.valtavo.utils.fromJson
import com.valtavo.utils.toJson

import kotlin.reflect.KProperty

/**
 * SharedPreferences json entity storage.
 */
class JsonPreferences<T>(
    val preferences: SharedPreferences,
    val key: String
) {

    /**
     * A missing key reads as the empty string, which fromJson turns into null.
     */
    inline operator fun <reified R : T> getValue(thisRef: Any?, property: KProperty<*>): R? =
        preferences.getString(key, "").orEmpty().fromJson<R?>()

    /**
     * The edit is saved with apply(), so the write to disk is asynchronous.
     */
    inline operator fun <reified R : T> setValue(thisRef: Any?, property: KProperty<*>, value: R) {
        preferences.edit().putString(key, value.toJson()).apply()
    }
}
