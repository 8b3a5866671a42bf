/*
 * Logging severities ordered from VERBOSE at position 0 to ERROR at position 4.
 */
package com.valtavo.vpn

/**
 * The core gets the position, so the order is fixed.
 */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
