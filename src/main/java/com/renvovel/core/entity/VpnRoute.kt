/*
 * Address and prefix length, used for the tunnel address and for each route.
 */
package com.renvovel.core.entity

data class VpnRoute(val ip: String, val prefix: Int)
