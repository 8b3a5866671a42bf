/*
 * Forwards native events to JavaScript's device event emitter through the context kept in
 * ReactContextSingleton, so initialize must have been called there first; until then every event
 * is logged and discarded.
 */
package com.valtavo.events

import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import timber.log.Timber

object EventEmitter {

    /**
     * Sends the event to JavaScript. The service also runs with no JavaScript (from boot or a
     * notification action): while there is no context with an active React instance the event is
     * dropped.
     */
    fun emit(name: String, data: WritableMap? = null) {
        val context = ReactContextSingleton.context
        if (context == null || !context.hasActiveReactInstance()) {
            Timber.d("emit: no active React instance, %s dropped", name)
            return
        }
        // The event goes to the RCTDeviceEventEmitter JavaScript module, where listeners subscribe
        // by event name.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(name, data)
    }
}
