/*
 * Converts values to and from JSON with one shared Moshi instance. Failures are logged and return
 * an empty string or null instead of throwing.
 */
package com.valtavo.utils

import com.squareup.moshi.Moshi

import timber.log.Timber

private val moshi = Moshi
    .Builder()
    .build()

inline fun <reified T> T.toJson(): String = toJson(T::class.java)

inline fun <reified T> String.fromJson(): T? = fromJson(T::class.java)

fun <T> T.toJson(type: Class<T>): String {
    return try {
        moshi.adapter(type).toJson(this)
    } catch (e: Throwable) {
        Timber.w(e, "Failed to stringify $type")
        ""
    }
}

fun <T> String.fromJson(type: Class<T>): T? {
    // Empty input, which toJson writes on failure, gives null without parsing.
    return if (isEmpty()) {
        null
    } else {
        try {
            moshi.adapter(type).fromJson(this)
        } catch (e: Throwable) {
            Timber.w(e, "Failed to parse $type")
            null
        }
    }
}
