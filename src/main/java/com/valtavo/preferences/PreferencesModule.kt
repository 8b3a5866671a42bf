/*
 * Gives JavaScript string key-value storage backed by private SharedPreferences files, where
 * storageName selects the file. Each call opens the file by name, so separate names never share
 * keys. Writes use commit(), so each promise resolves only after the synchronous write has
 * finished, and the commit's Boolean result is not reported.
 */
package com.valtavo.preferences

import android.content.Context
import android.content.SharedPreferences
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class PreferencesModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  override fun getName() = "PreferencesModule"

  @ReactMethod
  fun get(storageName: String, key: String, promise: Promise) {
    // Resolves null when the key is absent.
    promise.resolve(
      getPreferences(storageName)
        .getString(key, null)
    )
  }

  @ReactMethod
  fun set(storageName: String, key: String, value: String?, promise: Promise) {
    // Passing a null value to putString removes the key, so set(name, key, null) behaves like
    // clear.
    getEditor(storageName)
      .putString(key, value)
      .commit()
    promise.resolve(null)
  }

  @ReactMethod
  fun clear(storageName: String, key: String, promise: Promise) {
    getEditor(storageName)
      .remove(key)
      .commit()
    promise.resolve(null)
  }

  @ReactMethod
  fun getAll(storageName: String, promise: Promise) {
    val map = Arguments.createMap()
    // Every stored type is turned into a string with toString, so an Int 5 comes back as "5" and a
    // string set as "[a, b]".
    getPreferences(storageName).all.forEach { (key, value) ->
      map.putString(key, value.toString())
    }
    promise.resolve(map)
  }

  @ReactMethod
  fun clearAll(storageName: String, promise: Promise) {
    // All removals are queued on one editor and applied in a single commit, so the file is emptied
    // in one write.
    val editor = getEditor(storageName)
    getPreferences(storageName).all.forEach { (key, _) ->
      editor.remove(key)
    }
    editor.commit()
    promise.resolve(null)
  }

  private fun getPreferences(name: String): SharedPreferences {
    return reactApplicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
  }

  private fun getEditor(name: String): SharedPreferences.Editor {
    return getPreferences(name).edit()
  }
}
