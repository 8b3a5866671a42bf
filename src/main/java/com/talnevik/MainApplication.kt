/*
 * Android Application that hosts React Native for this app. It supplies a DefaultReactNativeHost
 * that registers the core React package and VpnModulePackage and loads the JavaScript entry
 * "index", and it builds the ReactHost from that host each time it is read. onCreate sets up the
 * native library loader first. It then loads the new-architecture entry point only when the build
 * flag enables it, and last initialises the VPN module with the small notification icon, its
 * colour and the app name.
 */
package com.talnevik

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.load
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.valtavo.PackageConfig
import com.valtavo.VpnModuleImpl
import com.valtavo.VpnModulePackage

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), VpnModulePackage())

        override fun getJSMainModuleName(): String = "index"

        // The developer menu and bundler loading are on only in debug builds.
        override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

        override val isNewArchEnabled: Boolean = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED
        override val isHermesEnabled: Boolean = BuildConfig.IS_HERMES_ENABLED
      }

  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // This runs before load(), which needs the native libraries that SoLoader makes loadable.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      load()
    }
    VpnModuleImpl.init(this, PackageConfig(R.drawable.ic_small_icon, R.color.icon, R.string.app_name))
  }
}
