package com.valtavo.di

import android.content.Context
import com.dorvino.android.vpn.core.NativeRenvoVel
import com.valtavo.PackageConfig
import com.valtavo.storage.LocalStorage
import com.valtavo.storage.VpnPreferencesStorage
import com.renvovel.core.RenvoVel
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

object Di {
    fun start(context: Context, packageConfig: PackageConfig) {
        val appModule = module {
            // Each single gives one shared instance, so the service and the rest of the app use
            // the same RenvoVel.
            single<RenvoVel> { NativeRenvoVel() }
            single { packageConfig }
            single { VpnPreferencesStorage(context) }
            single { LocalStorage() }
        }
        // startKoin may run only once per process; a second call throws.
        startKoin {
            androidContext(context)
            modules(appModule)
        }
    }
}
