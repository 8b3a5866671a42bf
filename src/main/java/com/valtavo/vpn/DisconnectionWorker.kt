/*
 * WorkManager task that stops the VPN when the stored tariff is absent or "free", sending a STOP
 * command through VpnServer.
 */
package com.valtavo.vpn

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.valtavo.VpnServer
import com.valtavo.storage.VpnPreferencesStorage
import com.valtavo.vpn.command.VpnCommand

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class DisconnectionWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams), KoinComponent {

    private val storage: Lazy<VpnPreferencesStorage> = inject()

    override fun doWork(): Result {
        Timber.d("Disconnection")
        val tariffId = storage.value.tariffId
        // A null or empty tariff id is handled like the free tariff; any other id leaves the VPN
        // running.
        if (tariffId.isNullOrEmpty() || tariffId == "free") {
            VpnServer.start(
                applicationContext,
                VpnCommand.ByName(applicationContext, VpnCommand.Name.STOP)
            )
        }
        // Returns success in both cases, so WorkManager does not retry.
        return Result.success()
    }
}
