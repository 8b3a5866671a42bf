/*
 * Process-wide holder of the React context that EventEmitter reads; it stays null until initialize
 * is called.
 */
package com.valtavo.events

import com.facebook.react.bridge.ReactContext

/**
 * Keeps the React context that the native modules were created with.
 */
object ReactContextSingleton {

    var context: ReactContext? = null
        private set

    fun initialize(context: ReactContext) {
        this.context = context
    }
}
