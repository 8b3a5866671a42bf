/*
 * Plants a debug Timber tree and then starts dependency injection with the given context and
 * package config.
 */
package com.valtavo

import android.content.Context
import com.valtavo.di.Di
import org.koin.core.error.KoinAppAlreadyStartedException
import timber.log.Timber

object VpnModuleImpl {
    @Throws(KoinAppAlreadyStartedException::class)
    fun init(
        context: Context,
        packageConfig: PackageConfig
    ) {
        Timber.plant(Timber.DebugTree())
        Di.start(context, packageConfig)
    }
}
