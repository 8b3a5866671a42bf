/*
 * Connection types carrying the numbers the core expects; only NONE, numbered 0, is defined.
 */
package com.valtavo.vpn

/**
 * The order is the number the core gets through coreVpnSetDefaultType. NONE stands for a request
 * without a type.
 */
enum class VpnConnectionType(val order: Int) {
    NONE(0)
}
