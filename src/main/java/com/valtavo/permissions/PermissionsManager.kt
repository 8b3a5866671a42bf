/*
 * Checks and opens the settings screens for three special-access grants: usage stats, drawing over
 * other apps, and exemption from battery optimization. Each check returns a Boolean straight from
 * system services, and a null context yields false. Each request passes its settings action to
 * requestPermission, which builds an intent aimed at this app's package, falls back to the plain
 * action if no activity resolves it, and logs rather than throws on failure. The object holds no
 * state, so calls can come in any order.
 */
package com.valtavo.permissions

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import timber.log.Timber

object PermissionsManager {

  /**
   * Because this negates needManageOverlayPermission, it returns true on any pre-Q device even if
   * overlays were never granted.
   */
  fun hasShowAdPermissions(context: Context): Boolean {
    return !needManageOverlayPermission(context)
  }

  fun hasUsageStatsPermission(context: Context?): Boolean {
    context ?: return false
    try {
      val ai = context.packageManager.getApplicationInfo(context.packageName, 0)
      val aom = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
      // Android Q and later use unsafeCheckOpNoThrow, while older releases only have
      // checkOpNoThrow, so the call depends on the SDK level.
      val opMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        aom.unsafeCheckOpNoThrow(
          AppOpsManager.OPSTR_GET_USAGE_STATS,
          ai.uid,
          ai.packageName
        )
      } else {
        aom.checkOpNoThrow(
          AppOpsManager.OPSTR_GET_USAGE_STATS,
          ai.uid,
          ai.packageName
        )
      }
      // MODE_DEFAULT means the app op was never set explicitly, so the answer falls back to
      // whether the manifest permission itself is granted.
      return if (opMode == AppOpsManager.MODE_DEFAULT) {
        context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) ==
            PackageManager.PERMISSION_GRANTED
      } else {
        opMode == AppOpsManager.MODE_ALLOWED
      }
    } catch (e: Exception) {
      Timber.e(e, "Failed to check usage stats permission")
      return true
    }
  }

  fun requestUsageStatsPermission(context: Context?) {
    context?.let {
      requestPermission(it, Settings.ACTION_USAGE_ACCESS_SETTINGS)
    }
  }

  fun needManageOverlayPermission(context: Context?): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      // Always presume "ok" on pre-Q devices
      return false
    }
    context ?: return false
    return !Settings.canDrawOverlays(context)
  }

  fun requestManageOverlayPermission(context: Context?) {
    context?.let {
      requestPermission(it, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
    }
  }

  fun hasIgnoreBatteryOptimizationPermission(context: Context?): Boolean {
    context ?: return false
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    return powerManager.isIgnoringBatteryOptimizations(context.packageName)
  }

  fun requestIgnoreBatteryOptimizationPermission(context: Context?) {
    context?.let {
      requestPermission(it, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
    }
  }

  private fun requestPermission(context: Context, action: String) {
    try {
      requestPermissionImpl(context, action)
    } catch (e: Exception) {
      Timber.e(e, "Failed to request permission for action $action")
    }
  }

  private fun requestPermissionImpl(context: Context, action: String) {
    val intent = Intent(
      action,
      getPackageUri(context)
    )
    // NEW_TASK lets the settings screen start from any Context. CLEAR_TASK clears any existing
    // task for that screen first, and the fallback intent copies both flags.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    // Fall back to the plain action when no activity handles the package-specific intent
    context.startActivity(
      if (findIntentActivity(context, intent))
        intent
      else
        Intent(action).setFlags(intent.flags)
    )
  }

  private fun findIntentActivity(context: Context, intent: Intent): Boolean {
    // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which startActivity
    // needs in order to resolve an implicit intent.
    val results = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    return results.isNotEmpty()
  }

  private fun getPackageUri(context: Context): Uri {
    // Produces a URI such as "package:com.example.app", which points the settings action at this
    // app's own entry.
    return Uri.fromParts("package", context.packageName, null)
  }
}
