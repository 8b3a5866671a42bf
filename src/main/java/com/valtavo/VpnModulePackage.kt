/*
 * Registers five native modules with React Native, all built from the same application context,
 * and supplies no view managers.
 */
package com.valtavo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.valtavo.events.ReactContextSingleton
import com.valtavo.module.apps.DeviceAppsModule
import com.valtavo.permissions.PermissionsModule
import com.valtavo.preferences.PreferencesModule
import com.valtavo.vpn.VpnBridge

/**
 * Vpn specific classes.
 */
class VpnModulePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // This runs before any module below is built, so the shared holder already has this
        // context when they are constructed.
        ReactContextSingleton.initialize(reactContext)
        return listOf(
            VpnBridge(reactContext),
            DeviceAppsModule(reactContext),
            PreferencesModule(reactContext),
            PermissionsModule(reactContext),
            ImageHelperModule(reactContext)
        )
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = listOf()
}
