/*
 * Exposes PermissionsManager to React Native JavaScript as promise-returning methods, passing the
 * current activity as the context. With no current activity, the check methods resolve false and
 * the request methods do nothing. Request methods resolve null as soon as the settings screen is
 * launched, not after the user decides, so JavaScript must call the matching check again
 * afterwards.
 */
package com.valtavo.permissions

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class PermissionsModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  override fun getName() = "PermissionsModule"

  @ReactMethod
  fun hasUsageStatsPermission(promise: Promise) {
    // If currentActivity is null, this resolves false instead of rejecting.
    promise.resolve(PermissionsManager.hasUsageStatsPermission(currentActivity))
  }

  @ReactMethod
  fun requestUsageStatsPermission(promise: Promise) {
    PermissionsManager.requestUsageStatsPermission(currentActivity)
    promise.resolve(null)
  }

  @ReactMethod
  fun needManageOverlayPermission(promise: Promise) {
    promise.resolve(PermissionsManager.needManageOverlayPermission(currentActivity))
  }

  @ReactMethod
  fun requestManageOverlayPermission(promise: Promise) {
    PermissionsManager.requestManageOverlayPermission(currentActivity)
    promise.resolve(null)
  }

  @ReactMethod
  fun hasIgnoreBatteryOptimizationPermission(promise: Promise) {
    promise.resolve(PermissionsManager.hasIgnoreBatteryOptimizationPermission(currentActivity))
  }

  @ReactMethod
  fun requestIgnoreBatteryOptimizationPermission(promise: Promise) {
    PermissionsManager.requestIgnoreBatteryOptimizationPermission(currentActivity)
    promise.resolve(null)
  }

  /**
   * These exist so a JavaScript NativeEventEmitter can attach to this module, but no events are
   * ever emitted.
   */
  @ReactMethod
  fun addListener(eventName: String?) {
    // No-op.
  }

  @ReactMethod
  fun removeListeners(count: Int?) {
    // No-op.
  }
}
