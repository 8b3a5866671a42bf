/*
 * Runs the VPN as an Android foreground service that is driven by intents. The companion start
 * method builds an intent from a VpnCommand. onStartCommand matches the intent action to a command
 * name and hands the work to RenvoVelManager. The manager reports back through onStateChanges,
 * which emits an "onVpnStateChanges" event, redraws the foreground notification and, for the
 * "free" tariff once the state is Started, schedules a unique disconnection job six hours later.
 * LocalStorage records whether the service is alive and when it started. Start and change payloads
 * are read from VpnPreferencesStorage, so they must be stored before the matching command is sent.
 */
package com.valtavo

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.valtavo.events.EventEmitter
import com.valtavo.storage.LocalStorage
import com.valtavo.storage.VpnPreferencesStorage
import com.valtavo.utils.toWritableMap
import com.valtavo.vpn.DisconnectionWorker
import com.valtavo.vpn.VpnNotificationManager
import com.valtavo.vpn.command.VpnCommand
import com.valtavo.vpn.core.listener.TimberRenvoVelListener
import com.valtavo.vpn.core.listener.RenvoVelEventListenerEmitter
import com.valtavo.vpn.core.listener.RenvoVelManager
import com.renvovel.core.FileDescriptorProviderImpl
import com.renvovel.core.RenvoVel
import com.renvovel.core.entity.RenvoVelError
import com.renvovel.core.entity.RenvoVelState
import org.koin.android.ext.android.get
import timber.log.Timber
import java.util.concurrent.TimeUnit

class VpnServer : VpnService() {
    private val fileDescriptorProvider = FileDescriptorProviderImpl(this)
    private val storage: VpnPreferencesStorage = get()
    private val localStorage: LocalStorage = get()
    private val packageConfig: PackageConfig = get()
    private val renvoVel: RenvoVel = get()

    /**
     * The manager reports state through this service's onStateChanges; the two listeners are
     * passed to it as well.
     */
    private val vpnManager =
        RenvoVelManager(
            renvoVel,
            fileDescriptorProvider,
            storage,
            localStorage,
            this::onStateChanges,
            listOf(
                TimberRenvoVelListener(),
                RenvoVelEventListenerEmitter()
            )
        )

    private val vpnNotificationManager = VpnNotificationManager(this, packageConfig)

    /**
     * Built once for each service instance; together with KEEP below, the six-hour delay counts
     * from the first Started state rather than the latest one.
     */
    private val disconnectionWorkRequest = OneTimeWorkRequest.Builder(DisconnectionWorker::class.java)
        .setInitialDelay(6, TimeUnit.HOURS)
        .build()

    /**
     * Looked up on each access, so it is never resolved during construction, before the service
     * has a context.
     */
    private val workManager
        get() = WorkManager.getInstance(applicationContext)

    override fun onCreate() {
        super.onCreate()
        // startForegroundService requires startForeground to be called soon after, so the
        // notification is shown as soon as the service is created.
        showForegroundNotification()
        localStorage.serviceActive = true
        localStorage.serviceStartTime = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
        localStorage.serviceActive = false
        localStorage.serviceStartTime = 0
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Repeated for every command, so each startForegroundService call is matched by a
        // startForeground even when the service already exists.
        showForegroundNotification()
        // Actions must equal an enum name exactly. A null intent, which is what a sticky restart
        // delivers, or any unmatched action falls to UNKNOWN and is only logged.
        when (VpnCommand.Name.values().find { it.name == intent?.action } ?: VpnCommand.Name.UNKNOWN) {
            // RUN does nothing beyond the foreground notification shown above.
            VpnCommand.Name.RUN -> {

            }
            VpnCommand.Name.REQUEST_ACCESS_TOKEN -> {
                requestAccessToken(intent?.extras)
            }
            VpnCommand.Name.START_VPN -> {
                // The start request must already be stored; if it is null, !! throws a
                // NullPointerException.
                val startRequestEntity = storage.startRequestEntity!!
                vpnManager.start(startRequestEntity)
            }
            VpnCommand.Name.STOP -> {
                vpnManager.stop()
                // Also cancels any pending free-tariff disconnection so it cannot fire after a
                // manual stop.
                workManager.cancelUniqueWork(DISCONNECTION_WORK_NAME)
            }
            VpnCommand.Name.SEND_STATE -> {
                vpnManager.resendState()
            }
            VpnCommand.Name.APP_CHANGES -> {
                restart()
            }
            VpnCommand.Name.PROXY_CHANGES -> {
                restart()
            }
            VpnCommand.Name.PORTS_CHANGES -> {
                // A missing payload ends the command early, but START_STICKY is still returned.
                val portsChangesEntity = storage.portsChangesEntity ?: return START_STICKY
                vpnManager.onPortsChanges(portsChangesEntity)
            }
            VpnCommand.Name.ACL_CHANGES -> {
                val aclChangesEntity = storage.aclChangesEntity ?: return START_STICKY
                vpnManager.onAclChanges(aclChangesEntity)
            }
            VpnCommand.Name.STOP_SERVICE -> {
                // onDestroy then clears the active flag and resets the start time to 0.
                stopSelf()
            }
            VpnCommand.Name.UNKNOWN -> {
                Timber.w("onStartCommand(): received unknown action from intent.action = ${intent?.action}")
            }
        }

        return START_STICKY
    }

    /**
     * Stops the tunnel when VPN permission is revoked; the service itself keeps running.
     */
    override fun onRevoke() {
        vpnManager.stop()
    }

    /**
     * All four string extras must be present; a missing bundle or any missing key skips the
     * request without a log.
     */
    private fun requestAccessToken(requestBody: Bundle?) {
        requestBody ?: return
        val apiVersion: String = requestBody.getString("apiVersion") ?: return
        val destination: String = requestBody.getString("destination") ?: return
        val userAgent: String = requestBody.getString("userAgent") ?: return
        val credentials: String = requestBody.getString("credentials") ?: return
        val assets = applicationContext.resources.assets
        vpnManager.requestAccessToken(apiVersion, destination, userAgent, credentials, assets)
    }

    private fun restart() {
        // The stored start request is refreshed first; if none exists afterwards, the restart is
        // skipped.
        storage.tryUpdateStartRequestEntity()
        val startRequestEntity = storage.startRequestEntity ?: return
        vpnManager.restart(startRequestEntity)
    }

    private fun showForegroundNotification() {
        // Channels exist only from Android O. Creating the same channel ID again is allowed, so
        // repeating this for each command does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Main application notifications",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val service = ContextCompat.getSystemService(this, NotificationManager::class.java)!!
            service.createNotificationChannel(channel)
        }
        startForeground(
            FOREGROUND_NOTIFICATION_ID,
            vpnNotificationManager.buildNotification(vpnManager.state, null).build()
        )
    }

    private fun onStateChanges(state: RenvoVelState, error: RenvoVelError?) {
        EventEmitter.emit(
            "onVpnStateChanges",
            toWritableMap(mapOf(
                "state" to state::class.simpleName,
                "error" to error?.toErrorBody()
            ))
        )
        val notification = vpnNotificationManager.buildNotification(state, error).build()
        // Uses the foreground ID, so it replaces the existing notification instead of adding a
        // second one.
        vpnNotificationManager.show(FOREGROUND_NOTIFICATION_ID, notification)

        processDisconnection(state)
    }

    // Free-tariff sessions get a delayed disconnection scheduled once started.
    private fun processDisconnection(state: RenvoVelState) {
        if (state !is RenvoVelState.Started) return

        val tariffId = storage.tariffId
        if (tariffId != "free") return

        // KEEP leaves an already queued job untouched, so a repeated Started state, for example
        // after a restart, does not reset the timer.
        workManager.enqueueUniqueWork(DISCONNECTION_WORK_NAME, ExistingWorkPolicy.KEEP, disconnectionWorkRequest)
    }

    companion object {
        const val DISCONNECTION_WORK_NAME = "vpn"
        const val CHANNEL_ID = "main"
        const val FOREGROUND_NOTIFICATION_ID = 414

        @Suppress("DEPRECATION")
        fun isRunning(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            // Matches by class name among running services; this deprecated call still reports the
            // caller's own services.
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (VpnServer::class.java.name == service.service.className) {
                    return true
                }
            }

            return false
        }

        fun start(context: Context, command: VpnCommand) {
            val intent = command.createIntent(context)
            // From Android O a foreground start is required, which is why both onCreate and
            // onStartCommand call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                Timber.d("start: service %s", intent.action)
                context.startService(intent)
            }
        }
    }
}
