// Stand-in for React Native's new architecture loader under Robolectric: React Native's native
// libraries do not exist on a JVM, so load does nothing.
package com.talnevik.shadows;

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Unlike React Native's load, invalid flag combinations are not rejected.
 */
@Implements(DefaultNewArchitectureEntryPoint.class)
public class ShadowDefaultNewArchitectureEntryPoint {

    /** Kotlin callers of load() reach this overload through load$default. */
    @Implementation
    public static void load(boolean turboModulesEnabled, boolean fabricEnabled, boolean bridgelessEnabled) {
    }
}
