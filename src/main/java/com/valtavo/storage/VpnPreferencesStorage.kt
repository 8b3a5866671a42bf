/*
 * Wraps one private SharedPreferences file of VPN settings and exposes most values as delegated
 * properties that read and write their keys on each access. Boolean flags are stored as the
 * strings "true" or "false". A stored start request can be rebuilt by laying the separately stored
 * ACL, app, port and proxy change entities over it. Clear resets those five entities and leaves
 * the tokens, URLs and identifiers in place.
 */
package com.valtavo.storage

import android.content.Context
import android.content.SharedPreferences
import com.valtavo.module.entity.AclChangesEntity
import com.valtavo.module.entity.AppChangesEntity
import com.valtavo.module.entity.PortsChangesEntity
import com.valtavo.module.entity.ProxyChangesEntity
import com.valtavo.module.entity.StartRequestEntity
import com.valtavo.storage.preferences.ExistStringPreferences
import com.valtavo.storage.preferences.IntPreferences
import com.valtavo.storage.preferences.JsonPreferences
import com.valtavo.storage.preferences.StringPreferences

class VpnPreferencesStorage(context: Context) {

    companion object {
        private const val VPN_SETTINGS_PREF_NAME = "renvovel"
    }

    /**
     * Every construction removes the two ad config keys from the file. Because apply writes
     * asynchronously, the preferences object is usable at once.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(VPN_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).apply {
        edit()
            .remove("adConfig")
            .remove("adConfigUpdateTime")
            .apply()
    }

    var baseAuthUrl: String by ExistStringPreferences(preferences, "baseAuthUrl")

    fun setOnSystemStartup(startup: Boolean) =
        preferences.edit().putString("isOnSystemStartup", if (startup) "true" else "false").apply()

    /**
     * This flag defaults to true when the key is absent, while the other flag readers default to
     * false. Any stored value other than "true" reads as false.
     */
    fun isOnSystemStartup() =
        preferences.getString("isOnSystemStartup", "true") == "true"

    fun isAutostart() =
        preferences.getString("isAutostart", "false") == "true"

    fun isArpGuard() =
        preferences.getString("isArpGuard", "false") == "true"

    var startRequestEntity: StartRequestEntity? by JsonPreferences(preferences, "startRequestEntity")

    var aclChangesEntity: AclChangesEntity? by JsonPreferences(preferences, "aclChangesEntity")

    var appChangesEntity: AppChangesEntity? by JsonPreferences(preferences, "appChangesEntity")

    var portsChangesEntity: PortsChangesEntity? by JsonPreferences(preferences, "portsChangesEntity")

    var proxyChangesEntity: ProxyChangesEntity? by JsonPreferences(preferences, "proxyChangesEntity")

    val userAgent: String by ExistStringPreferences(preferences, "userAgent")

    val deviceId: String by ExistStringPreferences(preferences, "deviceId")

    var accessToken: String? by StringPreferences(preferences, "authToken")

    var refreshToken: String? by StringPreferences(preferences, "refreshToken")

    var baseUrl: String? by StringPreferences(preferences, "baseUrl")

    var tariffId: String? by StringPreferences(preferences, "tariffId")

    var appTimer: Int by IntPreferences(preferences, "appTimer")

    /**
     * Each change entity that is present replaces the matching part of the stored request, and the
     * remaining fields are copied unchanged. Port changes go into openPortsEntity. With no stored
     * request it returns null before reading any change entity.
     */
    private fun buildStartRequestEntity(): StartRequestEntity? {
        val oldEntity = startRequestEntity ?: return null
        return StartRequestEntity(
            appChangesEntity ?: oldEntity.appChangesEntity,
            aclChangesEntity ?: oldEntity.aclChangesEntity,
            proxyChangesEntity ?: oldEntity.proxyChangesEntity,
            oldEntity.blacklistPackageIds,
            oldEntity.isDnsProxingEnabled,
            portsChangesEntity ?: oldEntity.openPortsEntity,
            oldEntity.isProxyUdp,
            oldEntity.isProxyIcmp
        )
    }

    /**
     * If no start request is stored, null is assigned back to the property.
     */
    fun tryUpdateStartRequestEntity() {
        startRequestEntity = buildStartRequestEntity()
    }

    fun clear() {
        startRequestEntity = null
        aclChangesEntity = null
        appChangesEntity = null
        portsChangesEntity = null
        proxyChangesEntity = null
    }
}
