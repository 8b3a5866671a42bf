/*
 * Drives the RenvoVel VPN core through start, stop, restart and token requests, and keeps a state
 * and error that follow the core's callbacks. Commands go out to RenvoVel, and the private
 * stateListener, registered in init after the caller's listeners, turns callbacks back into state
 * and error changes. Each change of either property writes the connected flag to LocalStorage and
 * passes the pair to onStateChanges. In start, the configuration steps must finish before the core
 * is started with a file descriptor.
 */
package com.valtavo.vpn.core.listener

import android.content.res.AssetManager
import com.valtavo.module.entity.AclChangesEntity
import com.valtavo.module.entity.PortsChangesEntity
import com.valtavo.module.entity.ProxyChangesEntity
import com.valtavo.module.entity.StartRequestEntity
import com.valtavo.storage.LocalStorage
import com.valtavo.storage.VpnPreferencesStorage
import com.valtavo.vpn.LogLevel
import com.valtavo.vpn.network.CIDRIP
import com.valtavo.vpn.network.NetworkSpace
import com.renvovel.core.FileDescriptorProvider
import com.renvovel.core.RenvoVel
import com.renvovel.core.RenvoVelListener
import com.renvovel.core.VpnServiceConfiguration
import com.renvovel.core.entity.RenvoVelError
import com.renvovel.core.entity.RenvoVelState
import com.renvovel.core.entity.VpnRoute
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber

class RenvoVelManager(
        private val renvoVel: RenvoVel,
        private val fileDescriptorProvider: FileDescriptorProvider,
        private val storage: VpnPreferencesStorage,
        private val localStorage: LocalStorage,
        private val onStateChanges: (RenvoVelState, RenvoVelError?) -> Unit,
        listeners: List<RenvoVelListener> = emptyList()
) {

    private val mainScope = MainScope()

    /**
     * Turns core callbacks into state, error and stored tokens: a start, a token refresh or a
     * connection success clears error, while auth and connection failures set it.
     */
    private val stateListener = object : RenvoVelListener {
        override fun onStarted() {
            state = RenvoVelState.Started()
            error = null
        }

        override fun onStopped() {
            state = RenvoVelState.Stopped()
            // A stop is reported twice, first as Stopped and then as Done after coreVpnDone
            // returns, so onStateChanges sees both in that order.
            renvoVel.coreVpnDone()
            state = RenvoVelState.Done()
        }

        override fun onRefreshAccessToken(refreshToken: String, accessToken: String) {
            Timber.d("Save accessToken and refreshToken")
            storage.accessToken = accessToken
            storage.refreshToken = refreshToken
            error = null
        }

        override fun onAuthError(error: String) {
            // The qualified name is needed because the parameter named error shadows the manager's
            // property.
            this@RenvoVelManager.error = RenvoVelError.Auth(error)
        }

        override fun onConnectionError() {
            this@RenvoVelManager.error = RenvoVelError.Connection()
        }

        override fun onConnectionSuccess() {
            this@RenvoVelManager.error = null
        }
    }

    var state: RenvoVelState = RenvoVelState.Unknown()
        private set(value) {
            Timber.d("set state: from $field to $value")
            field = value
            // vpnConnected is true only while the state is Started; every other state, including
            // StartInProgress, stores false.
            localStorage.vpnConnected = value is RenvoVelState.Started
            resendState()
        }

    var error: RenvoVelError? = null
        private set(value) {
            Timber.d("set error: from $field to $value")
            field = value
            resendState()
        }


    init {
        listeners.forEach {
            renvoVel.addListener(it)
        }
        renvoVel.addListener(stateListener)
    }

    /**
     * Restarts vpn: waits for the running vpn to stop before starting it again.
     */
    fun restart(request: StartRequestEntity) {
        // The coroutine runs on the main dispatcher: VpnRestartAction suspends until the core
        // reports onStopped, and only then is start called, which checks again that the core is
        // initialized and the state is startable.
        if (state.isRestartable) {
            mainScope.launch {
                VpnRestartAction(renvoVel).execute()
                start(request)
            }
        } else {
            Timber.w("Vpn state is not restartable: $state")
        }
    }

    fun resendState() {
        onStateChanges.invoke(state, error)
    }

    fun requestAccessToken(
            apiVersion: String,
            destination: String,
            userAgent: String,
            credentials: String,
            assetManager: AssetManager
    ) {
        if (!renvoVel.isInitialized()) {
            Timber.w("Failed to request access token, vpn core is not initialized")
            return
        }
        mainScope.launch {
            // coreAuthInitialized lives in the companion object, so coreAuthInit runs once per
            // process across all managers, and later calls only fetch a token. If coreAuthInit
            // throws, the flag stays false and the next request tries init again.
            if (!coreAuthInitialized) {
                Timber.d("requestAccessToken init auth with apiVersion = $apiVersion, destination = $destination, userAgent = $userAgent")
                renvoVel.coreAuthInit(apiVersion, destination, userAgent, assetManager)
                coreAuthInitialized = true
            }
            Timber.d("requestAccessToken get token")
            renvoVel.coreAuthGetToken(credentials)
        }
    }

    fun start(request: StartRequestEntity) {
        if (!renvoVel.isInitialized()) {
            Timber.w("Failed to start vpn, vpn core is not initialized")
            return
        }
        if (!state.isStartable) {
            Timber.w("Vpn state is not startable: $state")
            return
        }
        // StartInProgress is set before the core is touched; the configuration calls below go
        // through withInitialized, so they run only if this state reports isInitialized.
        state = RenvoVelState.StartInProgress()
        // all changes should apply before
        try {
            renvoVel.coreVpnInit(LogLevel.ERROR.ordinal, request.isDnsProxingEnabled, request.isProxyUdp, request.isProxyIcmp)
            onAclChanges(request.aclChangesEntity)
            onProxyChanges(request.proxyChangesEntity)
            onPortsChanges(request.openPortsEntity)
            applyFileDescriptor(fileDescriptorProvider, request.appChangesEntity.appsWhitelist)
        } catch (e: Throwable) {
            // Any throwable from init or configuration is logged, not rethrown, and the state
            // falls back to Unknown, which also reports the change.
            Timber.e(e, "Failed to start vpn")
            state = RenvoVelState.Unknown()
        }
    }

    fun stop() {
        if (!renvoVel.isInitialized()) {
            Timber.w("Failed to stop vpn, vpn core is not initialized")
            return
        }
        if (!state.isStoppable) {
            Timber.w("Vpn state is not stoppable: $state")
            return
        }
        // Stopped and Done are not set here; they arrive through the stateListener's onStopped
        // callback.
        state = RenvoVelState.DisconnectInProgress()
        renvoVel.coreVpnStop()
    }


    fun onAclChanges(aclChanges: AclChangesEntity) {
        withInitialized("onAclChanges $aclChanges") {
            // The subscription ACL is sent first with false, then the adblock ACL with true.
            renvoVel.coreVpnSetVPNAcl(aclChanges.subscriptionAclJsonRaw, false)
            renvoVel.coreVpnSetVPNAcl(aclChanges.adblockAclJsonRaw, true)
        }
    }

    fun onProxyChanges(proxyChanges: ProxyChangesEntity) {
        withInitialized("onProxyChanges $proxyChanges") {
            // The connection type is passed as its order value, then the node is set from domain
            // and port.
            renvoVel.coreVpnSetDefaultType(proxyChanges.connectionType.order)
            renvoVel.coreVpnSetVPNNode(proxyChanges.domain, proxyChanges.port)
        }
    }

    fun onPortsChanges(portsChangesEntity: PortsChangesEntity) {
        withInitialized("onPortsChanges: $portsChangesEntity") {
            renvoVel.coreVpnSetPorts(portsChangesEntity.ports, portsChangesEntity.portManagementMethod)
        }
    }

    private fun applyFileDescriptor(fileDescriptorProvider: FileDescriptorProvider, apps: List<String>) {
        withInitialized("applyFileDescriptor: $apps") {
            // coreVpnStart is the last step of start and gets the descriptor from the provider,
            // built from the whitelisted apps, the routes from initRoutes and the session name
            // "vpn".
            renvoVel.coreVpnStart(
                    fileDescriptorProvider.provide(VpnServiceConfiguration(
                            apps,
                            routes = initRoutes(),
                            session = "vpn",
                    )))
        }
    }

    /**
     * The public on*Changes methods share this gate, so changes sent while the state is not
     * initialized are logged at debug level and dropped, not queued.
     */
    private fun withInitialized(name: String? = null, action: () -> Unit) {
        if (state.isInitialized) {
            action.invoke()
        } else {
            Timber.d("$name: can`t apply changes for vpn core, because vpnState in $state not initialized state")
        }
    }

    companion object {
        /**
         * Shared by every RenvoVelManager instance in the process and never reset.
         */
        private var coreAuthInitialized = false
    }
}

fun initRoutes(): List<VpnRoute> {
    val network = NetworkSpace()
    network.addIP(CIDRIP("192.168.0.0", 16), false) //private network (class C)
    network.addIP(CIDRIP("172.16.0.0", 12), false) //private network (class B)
    network.addIP(CIDRIP("10.0.0.0", 8), false) //private network (class A)
    network.addIP(CIDRIP("100.64.0.0", 10), false) //shared address space (100.64.0.0/10)
    network.addIP(CIDRIP("127.0.0.0", 8), false) //loopback address
    network.addIP(CIDRIP("169.254.0.0", 16), false) //link local address
    network.addIP(CIDRIP("224.0.0.0", 4), false) //multicast-addresses
    network.addIP(CIDRIP("0.0.0.0", 0), true) //0.0.0.0/0
    return network.positiveIPList.map { address ->
        VpnRoute(
                ip = address.iPv4Address,
                prefix = address.networkMask,
        )
    }
}
