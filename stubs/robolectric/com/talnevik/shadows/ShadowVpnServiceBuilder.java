// Stand-in for the device's tun interface under Robolectric: the String overloads of
// VpnService.Builder call an Android-only InetAddress method, the package check needs the system's
// package service, and establish() gives null on a JVM. The String overloads go to the InetAddress
// ones, the check to the package manager, and establish() gives one end of a pipe.
package com.talnevik.shadows;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.InetAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        // getByName also accepts and looks up host names, which Android's String overloads reject
        // as non-numeric.
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    /** The system's package check, through the package manager that Robolectric keeps. */
    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Given even before the service is prepared, where Android's establish gives null.
        return ParcelFileDescriptor.createPipe()[0];
    }
}
