// Stand-in for the host's SoLoader under Robolectric: init needs an installed app's native library
// folder, which a JVM lacks. Libraries load from java.library.path instead.
package com.talnevik.shadows;

import android.content.Context;

import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, ExternalSoMapping externalSoMapping) {
    }

    /**
     * Robolectric turns System.loadLibrary into a no-op inside instrumented classes, so the shadow
     * loads the library itself.
     */
    @Implementation
    public static boolean loadLibrary(String shortName) {
        System.loadLibrary(shortName);
        return true;
    }
}
