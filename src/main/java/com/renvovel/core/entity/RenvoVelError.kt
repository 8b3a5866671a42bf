/*
 * User-facing errors that pair an optional raw message with a string resource. toErrorBody maps
 * the subtype's simple class name and message into a key-value body.
 */
package com.renvovel.core.entity

import com.renvovel.core.R

sealed class RenvoVelError(val error: String? = null, val translation: Int) {
    class Auth(error: String? = null) : RenvoVelError(error, R.string.vpn_auth_error)
    class Connection : RenvoVelError(null, R.string.vpn_connection_error)

    fun toErrorBody(): Map<String, String?> {
        return mapOf(
            "type" to this::class.java.simpleName,
            "error" to error
        )
    }
}
