package com.valtavo.vpn.command

import android.content.Context
import android.content.Intent
import com.valtavo.VpnServer
import com.valtavo.module.entity.AclChangesEntity
import com.valtavo.module.entity.AppChangesEntity
import com.valtavo.module.entity.PortsChangesEntity
import com.valtavo.module.entity.ProxyChangesEntity
import com.valtavo.module.entity.StartRequestEntity
import com.valtavo.storage.VpnPreferencesStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A command for VpnServer: its intent's action is the command's Name.
 */
sealed class VpnCommand(protected val context: Context, private val name: Name) {

    enum class Name {
        RUN,
        REQUEST_ACCESS_TOKEN,
        START_VPN,
        STOP,
        SEND_STATE,
        APP_CHANGES,
        PROXY_CHANGES,
        PORTS_CHANGES,
        ACL_CHANGES,
        STOP_SERVICE,
        UNKNOWN
    }

    open fun createIntent(context: Context): Intent =
        Intent(context, VpnServer::class.java).setAction(name.name)

    open suspend fun execute() {
        VpnServer.start(context, this)
    }

    class Run(context: Context) : VpnCommand(context, Name.RUN)

    class ByName(context: Context, name: Name) : VpnCommand(context, name)

    class RequestAccessToken(
        context: Context,
        private val deviceId: String,
        private val brandName: String,
        private val versionName: String,
        private val buildNumber: String
    ) : VpnCommand(context, Name.REQUEST_ACCESS_TOKEN), KoinComponent {

        private val storage: VpnPreferencesStorage by inject()

        override fun createIntent(context: Context): Intent = super.createIntent(context)
            .putExtra("apiVersion", versionName)
            .putExtra("destination", storage.baseAuthUrl)
            .putExtra("userAgent", "$brandName/$versionName ($buildNumber)")
            .putExtra("credentials", deviceId)
    }

    /**
     * Stored changes are cleared first, so stale ones can't override the new request.
     */
    class StartVpn(
        context: Context,
        private val storage: VpnPreferencesStorage,
        private val request: StartRequestEntity
    ) : VpnCommand(context, Name.START_VPN) {

        override suspend fun execute() {
            storage.clear()
            storage.startRequestEntity = request
            super.execute()
        }
    }

    class AppChanges(
        context: Context,
        private val storage: VpnPreferencesStorage,
        private val entity: AppChangesEntity
    ) : VpnCommand(context, Name.APP_CHANGES) {

        override suspend fun execute() {
            storage.appChangesEntity = entity
            super.execute()
        }
    }

    class ProxyChanges(
        context: Context,
        private val storage: VpnPreferencesStorage,
        private val entity: ProxyChangesEntity
    ) : VpnCommand(context, Name.PROXY_CHANGES) {

        override suspend fun execute() {
            storage.proxyChangesEntity = entity
            super.execute()
        }
    }

    class PortsChanges(
        context: Context,
        private val storage: VpnPreferencesStorage,
        private val entity: PortsChangesEntity
    ) : VpnCommand(context, Name.PORTS_CHANGES) {

        override suspend fun execute() {
            storage.portsChangesEntity = entity
            super.execute()
        }
    }

    class AclChanges(
        context: Context,
        private val storage: VpnPreferencesStorage,
        private val entity: AclChangesEntity
    ) : VpnCommand(context, Name.ACL_CHANGES) {

        override suspend fun execute() {
            storage.aclChangesEntity = entity
            super.execute()
        }
    }
}
