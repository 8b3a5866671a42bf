package com.valtavo.module.entity

import com.squareup.moshi.JsonClass

/**
 * Package names of the apps whose traffic goes through the VPN.
 */
@JsonClass(generateAdapter = true)
data class AppChangesEntity(
    val appsWhitelist: List<String>
)
