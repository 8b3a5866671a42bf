/*
 * Commands that drive the VPN service, VpnServer, each identified by a Name that becomes the
 * action of the Intent the service receives. execute hands the command to VpnServer.start. The
 * Storing subclasses first write their payload to VpnPreferencesStorage, because their intents
 * carry nothing but the action and the service reads the payload from storage. RequestAccessToken
 * instead puts its data into intent extras, and ByName covers commands that need no data.
 */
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

    /**
     * The constant's name string is used as the intent action, so renaming a constant changes what
     * the service receives.
     */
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

    /**
     * Commands are told apart only by their action here; subclasses that need data add extras on
     * top of this intent.
     */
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

        /**
         * by inject() resolves lazily on first use, so Koin must be running before createIntent
         * reads storage.
         */
        private val storage: VpnPreferencesStorage by inject()

        /**
         * The user agent takes the form brand/version (build): Brand, 1.0.396 and 396 give
         * "Brand/1.0.396 (396)". The destination is read from storage each time an intent is
         * built.
         */
        override fun createIntent(context: Context): Intent = super.createIntent(context)
            .putExtra("apiVersion", versionName)
            .putExtra("destination", storage.baseAuthUrl)
            .putExtra("userAgent", "$brandName/$versionName ($buildNumber)")
            .putExtra("credentials", deviceId)
    }

    /**
     * Stores what the service reads before the service is started.
     */
    abstract class Storing(context: Context, name: Name, private val store: () -> Unit) : VpnCommand(context, name) {

        /**
         * store runs before start so that the payload is already in storage when the service is
         * asked to read it.
         */
        override suspend fun execute() {
            store()
            super.execute()
        }
    }

    /**
     * Stored changes are cleared first, so stale ones can't override the new request.
     */
    class StartVpn(context: Context, storage: VpnPreferencesStorage, request: StartRequestEntity) :
        Storing(context, Name.START_VPN, {
            storage.clear()
            storage.startRequestEntity = request
        })

    /**
     * Each of these subclasses overwrites only its own entity in storage and leaves the other
     * stored changes as they are.
     */
    class AppChanges(context: Context, storage: VpnPreferencesStorage, entity: AppChangesEntity) :
        Storing(context, Name.APP_CHANGES, { storage.appChangesEntity = entity })

    class ProxyChanges(context: Context, storage: VpnPreferencesStorage, entity: ProxyChangesEntity) :
        Storing(context, Name.PROXY_CHANGES, { storage.proxyChangesEntity = entity })

    class PortsChanges(context: Context, storage: VpnPreferencesStorage, entity: PortsChangesEntity) :
        Storing(context, Name.PORTS_CHANGES, { storage.portsChangesEntity = entity })

    class AclChanges(context: Context, storage: VpnPreferencesStorage, entity: AclChangesEntity) :
        Storing(context, Name.ACL_CHANGES, { storage.aclChangesEntity = entity })
}
