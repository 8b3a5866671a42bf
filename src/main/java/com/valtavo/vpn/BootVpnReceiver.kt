/*
 * Broadcast receiver that starts the VPN when the stored on-system-startup flag is set. It
 * executes a Run command on GlobalScope, so onReceive returns without waiting for the command.
 */
package com.valtavo.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.valtavo.storage.VpnPreferencesStorage
import com.valtavo.vpn.command.VpnCommand

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class BootVpnReceiver : BroadcastReceiver(), KoinComponent {

    private val storage: Lazy<VpnPreferencesStorage> = inject()

    override fun onReceive(context: Context, intent: Intent) {
        Timber.i("onReceive() called with: context = " + context + ", intent = " + intent)
        // The try covers only reading storage and building the command; an exception thrown inside
        // the launched coroutine is not caught here.
        try {
            // Storage is injected lazily, so this first access resolves it from Koin.
            val onSystemStartup = storage.value.isOnSystemStartup()
            val autostart = storage.value.isAutostart()
            if (onSystemStartup) {
                if(autostart){
                    val run = VpnCommand.Run(context)
                    GlobalScope.launch {
                        run.execute()
                    }
                }else{
                    val run = VpnCommand.Run(context)
                    GlobalScope.launch {
                        run.execute()
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error when trying boot vpn service")
        }
    }
}
