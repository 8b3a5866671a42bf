/*
 * Lets React Native turn a drawable resource URI into a PNG data URI through a promise.
 * getBase64FromUri reads the package name and numeric id from the URI and loads the drawable from
 * that package's resources. getBitmapFromDrawable turns it into a bitmap, which is then
 * PNG-compressed and Base64-encoded. The work runs on the IO dispatcher, and results and caught
 * errors are sent back on the main dispatcher, but a URI with too few parts is rejected directly
 * from the IO coroutine.
 */
package com.valtavo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageHelperModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return "ImageHelper"
  }

  @ReactMethod
  fun getBase64FromUri(resourceUri: String, promise: Promise) {

    CoroutineScope(Dispatchers.IO).launch {
      try {
        val parts = resourceUri.split("/")
        if (parts.size < 4) {
          promise.reject("ERROR", "Invalid resource URI format")
          return@launch
        }
        
        val packageName = parts[2] // Extract package name
        val resourceIdString = parts[3] // Extract resource ID as string
        
        // A non-numeric id throws here, and the catch below rejects the promise with the
        // exception's message.
        val resourceId = resourceIdString.toIntOrNull() ?: throw IllegalArgumentException("Invalid resource ID")

        val context = reactApplicationContext
        val packageManager = context.packageManager
        val resources = packageManager.getResourcesForApplication(packageName)
        val drawable = resources.getDrawable(resourceId, context.theme)

        val bitmap = getBitmapFromDrawable(drawable)
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        // NO_WRAP keeps line breaks out of the Base64 text that ends up in the data URI.
        val base64 = Base64.encodeToString(byteArray, Base64.NO_WRAP)

        withContext(Dispatchers.Main) {
          promise.resolve("data:image/png;base64,$base64")
        }
      } catch (e: Exception) {
        withContext(Dispatchers.Main) {
          promise.reject("ERROR", e.localizedMessage)
        }
      }
    }
  }


  private fun getBitmapFromDrawable(drawable: Drawable): Bitmap {
    if (drawable is BitmapDrawable) {
      // A bitmap drawable gives back its own bitmap; any other drawable is drawn onto a new
      // ARGB_8888 canvas.
      return drawable.bitmap
    }

    // Drawables without an intrinsic size are rendered at 100x100
    val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 100
    val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 100

    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
  }
}
