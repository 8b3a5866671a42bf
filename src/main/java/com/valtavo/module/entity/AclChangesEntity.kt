package com.valtavo.module.entity

import com.squareup.moshi.JsonClass

/**
 * The subscription ACL and the adblock ACL, each as raw JSON text for the core.
 */
@JsonClass(generateAdapter = true)
data class AclChangesEntity(
    val subscriptionAclJsonRaw: String,
    val adblockAclJsonRaw: String
)
