// Stand-in for React Native's runtime under Robolectric: loadApp starts it (React Native's native
// libraries, Hermes and the JavaScript bundle), none of which a JVM has, so it loads nothing and the
// JavaScript screen is not shown.
package com.talnevik.shadows;

import com.facebook.react.ReactActivityDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactActivityDelegate.class)
public class ShadowReactActivityDelegate {

    @Implementation
    protected void loadApp(String appKey) {
    }
}
