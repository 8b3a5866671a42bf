// Stand-in for the device's detachFd under Robolectric: the real one needs Android-only
// FileDescriptor methods. The raw descriptor is handed over, and its Java owner is kept for good,
// so nothing on the Java side closes it after the caller has taken it.
package com.talnevik.shadows;

import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class ShadowDetachableParcelFileDescriptor extends ShadowParcelFileDescriptor {

    private static final List<ParcelFileDescriptor> DETACHED = new ArrayList<>();

    @RealObject
    private ParcelFileDescriptor descriptor;

    @Implementation
    protected int detachFd() {
        // Unlike Android, the descriptor is not marked closed, so a repeat call returns the same
        // number.
        DETACHED.add(descriptor);
        return getFd();
    }
}
