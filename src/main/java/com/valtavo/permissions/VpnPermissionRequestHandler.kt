package com.valtavo.permissions

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.ReactContext
import timber.log.Timber
import java.lang.ref.WeakReference

object VpnPermissionRequestHandler : BaseActivityEventListener() {

  private var helper: Helper? = null

  fun request(
    context: ReactContext,
    onSuccessResult: () -> Unit,
    onErrorResult: () -> Unit
  ) {
    // prepare returns null when the user has already consented for this app.
    val intent = VpnService.prepare(context)
    // Check if the vpn service is already prepared.
    if (intent == null) {
      onSuccessResult()
    } else {
      // Without a foreground activity the consent dialog cannot be shown, so the request fails at
      // once.
      val activity = context.currentActivity ?: run {
        onErrorResult()
        return
      }
      // A request still waiting for its result is settled as failed before it is replaced.
      helper?.invokeOnErrorResult()
      reset()
      // The Helper will take care of adding the activity listener.
      // and removing it after the onActivityResult notification is done.
      helper = Helper(
        WeakReference(context),
        onSuccessResult,
        onErrorResult
      )
      try {
        // The helper is created first so the listener is registered before any result can arrive.
        activity.startActivityForResult(intent, REQUEST_CODE)
      } catch (e: Exception) {
        Timber.e(e)
        onErrorResult()
        reset()
      }
    }
  }

  override fun onActivityResult(
    activity: Activity?,
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    // Results with other request codes belong to other callers.
    if (requestCode != REQUEST_CODE) return
    // Result codes other than OK and CANCELED invoke no callback but still reset.
    if (resultCode == Activity.RESULT_OK) {
      helper?.invokeOnSuccessResult()
    } else if (resultCode == Activity.RESULT_CANCELED) {
      helper?.invokeOnErrorResult()
    }
    reset()
  }

  fun reset() {
    helper?.reset()
    helper = null
  }

  /**
   * A weak reference keeps this singleton from holding the ReactContext alive.
   */
  private class Helper(
    var context: WeakReference<ReactContext>,
    var onSuccessResult: () -> Unit,
    var onErrorResult: () -> Unit
  ) {
    init {
      context.get()?.addActivityEventListener(VpnPermissionRequestHandler)
    }

    fun reset() {
      context.get()?.removeActivityEventListener(VpnPermissionRequestHandler)
    }

    fun invokeOnSuccessResult() {
      onSuccessResult()
    }

    fun invokeOnErrorResult() {
      onErrorResult()
    }
  }

  private const val REQUEST_CODE = 1000
}
