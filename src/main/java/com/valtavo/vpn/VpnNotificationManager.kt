/*
 * Builds and posts the VPN status notification. buildNotification takes its text from the error or
 * the state, registers the channel on Android O and later, adds one stop-type action and marks the
 * notification as a group summary. Callers pass the built Notification to show with an id.
 */
package com.valtavo.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService

import com.valtavo.PackageConfig
import com.valtavo.R
import com.valtavo.vpn.command.VpnCommand
import com.renvovel.core.entity.RenvoVelError
import com.renvovel.core.entity.RenvoVelState

import timber.log.Timber

class VpnNotificationManager(private val context: Context, private val packageConfig: PackageConfig) {

    /**
     * Resolved on first use; the !! throws if the system service is unavailable.
     */
    private val notificationManager: NotificationManager by lazy {
        context.getSystemService<NotificationManager>()!!
    }

    /**
     * From Android O the service starts as a foreground service, otherwise as a plain service.
     * FLAG_IMMUTABLE stops holders of the pending intent from filling in intent fields.
     */
    private fun getPendingIntent(code: Int, intent: Intent): PendingIntent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(
                context,
                code,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getService(
                context,
                code,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

    /**
     * Tapping the notification opens the app's launch activity; title, icon and color come from
     * packageConfig.
     */
    private fun createNotification(context: Context, body: String): NotificationCompat.Builder {
        val contentIntent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            .let { intent ->
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            }
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(packageConfig.vpnNotificationTitleRes))
            .setContentText(body)
            .setSmallIcon(packageConfig.notificationRes)
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setColor(ContextCompat.getColor(context, packageConfig.colorResId))
    }

    fun buildNotification(state: RenvoVelState, error: RenvoVelError?): NotificationCompat.Builder {
        // An error's text takes precedence: any non-null error shows error.translation, whatever
        // the state.
        val body = context.getString(error?.translation ?: state.translation)
        Timber.d("buildNotification: state = $state; error = $error; body = $body")

        val notification = createNotification(context, body)
            .also {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is created on every build; registering an existing id again does
                    // not add a second channel.
                    NotificationChannel(CHANNEL_ID, "Main application notifications", NotificationManager.IMPORTANCE_DEFAULT)
                        .also { notificationManager.createNotificationChannel(it) }
                        .also { channel -> it.setChannelId(channel.id) }
                }
            }

        // Stoppable states get STOP and all other states get STOP_SERVICE, so every notification
        // has exactly one action button.
        if (state.isStoppable) {
            notification.addAction(
                NotificationCompat.Action(
                    null,
                    context.getString(R.string.stop),
                    getPendingIntent(STOP_REQUEST_CODE, VpnCommand.ByName(context, VpnCommand.Name.STOP).createIntent(context))
                )
            )
        }else{
            addStopServiceAction(notification)
        }

        // As a group summary with GROUP_ALERT_CHILDREN, this notification does not sound or
        // vibrate itself when posted in the group.
        notification.setGroup(GROUP_ID)
        notification.setGroupSummary(true)
        notification.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
        notification.setOnlyAlertOnce(false)

        return notification
    }

    fun show(id: Int, notification: Notification) {
        // Posting again under the same id replaces the earlier notification.
        notificationManager.notify(id, notification)
    }

    private fun addStopServiceAction(notification: NotificationCompat.Builder) {
        notification.addAction(
            NotificationCompat.Action(
                null,
                context.getString(R.string.stop_service),
                getPendingIntent(
                    STOP_SERVICE_REQUEST_CODE,
                    VpnCommand.ByName(context, VpnCommand.Name.STOP_SERVICE).createIntent(context)
                )
            )
        )
    }

    companion object {
        const val CHANNEL_ID = "main"
        const val GROUP_ID = "state"

        /**
         * Separate request codes keep the Stop and Stop-service pending intents from replacing
         * each other under FLAG_UPDATE_CURRENT.
         */
        const val STOP_REQUEST_CODE = 101
        const val STOP_SERVICE_REQUEST_CODE = 102
    }
}
