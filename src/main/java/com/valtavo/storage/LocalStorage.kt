/*
 * Keeps in-memory VPN service flags and a start timestamp, each in an atomic so every thread sees
 * whole values. Uptime reads the start time once and turns the elapsed wall-clock time into
 * seconds.
 */
package com.valtavo.storage

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Local storage for VPN service state using atomic values
 */
class LocalStorage {
    
    private val _vpnConnected = AtomicBoolean(false)
    private val _serviceActive = AtomicBoolean(false)
    private val _serviceStartTime = AtomicLong(0)
    private val _mainActivityOpened = AtomicBoolean(false)
    
    var vpnConnected: Boolean
        get() = _vpnConnected.get()
        set(value) = _vpnConnected.set(value)
    
    var serviceActive: Boolean
        get() = _serviceActive.get()
        set(value) = _serviceActive.set(value)
    
    var serviceStartTime: Long
        get() = _serviceStartTime.get()
        set(value) = _serviceStartTime.set(value)
    
    var mainActivityOpened: Boolean
        get() = _mainActivityOpened.get()
        set(value) = _mainActivityOpened.set(value)
    
    fun getServiceUptime(): Long {
        val startTime = serviceStartTime
        // Zero, the initial value, means not started; for example, a start of 1000 ms and a
        // current time of 4500 ms give 3 seconds, truncated.
        if (startTime <= 0) return 0
        val currentTime = System.currentTimeMillis()
        return TimeUnit.MILLISECONDS.toSeconds(currentTime - startTime)
    }
}
