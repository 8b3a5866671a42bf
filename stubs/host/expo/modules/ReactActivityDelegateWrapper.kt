// Stand-in for expo-modules-core's ReactActivityDelegateWrapper: the npm package's Android
// sources build only in its own Gradle build. A ReactActivityDelegate for the wrapped delegate's
// component, with fabric as told; nothing more.
package expo.modules

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

/**
 * Unlike expo's wrapper, only the wrapped delegate's component name is used.
 */
class ReactActivityDelegateWrapper(
    activity: ReactActivity,
    private val isNewArchitectureEnabled: Boolean,
    delegate: ReactActivityDelegate
) : ReactActivityDelegate(activity, delegate.mainComponentName) {

    override fun isFabricEnabled(): Boolean = isNewArchitectureEnabled
}
