/*
 * Lets React Native JavaScript list launchable apps, check whether a package is installed, and
 * read an app's label and icon, with each call answered through a Promise. Every method reaches
 * the system through one PackageManager, fetched from the React application context on first use
 * and then cached. Icons are never loaded as images; they are returned as android.resource URI
 * strings built from the package name and the app's icon resource id. An unknown package resolves
 * false, rejects, or yields a null icon, depending on the method.
 */
package com.valtavo.module.apps;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

import javax.annotation.Nonnull;

public class DeviceAppsModule extends ReactContextBaseJavaModule {
    private static final String TAG = "DeviceAppsModule";
    private PackageManager packageManager;
    public DeviceAppsModule(ReactApplicationContext reactContext) { super(reactContext); }

    @Override
    public String getName() { return "DeviceAppsModule"; }

    @ReactMethod
    public void getInstalledApps(Promise promise) {
        // MAIN plus LAUNCHER matches launcher entry activities, so an app with several launcher
        // activities appears once per activity.
        Intent i = new Intent(Intent.ACTION_MAIN,null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(i,0);

        WritableArray apps = Arguments.createArray();
        for (ResolveInfo rInfo: list) {
            WritableMap app = Arguments.createMap();

            ApplicationInfo appInfo = rInfo.activityInfo.applicationInfo;

            String name = appInfo.loadLabel(getPackageManager()).toString();

            app.putString("name", name.trim());
            app.putString("packageName", appInfo.packageName);
            // The icon is null if the second lookup by package name fails; the entry is still
            // added.
            app.putString("icon", tryGetAppIcon(appInfo.packageName));
            apps.pushMap(app);
        }
        promise.resolve(apps);
    }

    @ReactMethod
    public void getIcon(String packageName, Promise promise) {
        String dataUri = tryGetAppIcon(packageName);
        if(dataUri == null) {
            // A null from tryGetAppIcon only comes from a failed package lookup, so it is reported
            // as NameNotFoundException for that package.
            promise.reject(new PackageManager.NameNotFoundException(packageName));
        } else {
            promise.resolve(dataUri);
        }
    }

    @ReactMethod
    public void isApplicationInstalled(String packageName, Promise promise) {
        try {
            // Flags 0 suffice because only the existence of the package matters; the thrown
            // exception becomes false rather than a rejection.
            getPackageManager().getPackageInfo(packageName, 0);
            promise.resolve(true);
        } catch(PackageManager.NameNotFoundException e) {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void getApplicationInfo(String packageName, Promise promise) {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
            WritableMap json = Arguments.createMap();
            String name = applicationInfo.loadLabel(getPackageManager()).toString();
            json.putString("name", name.trim());
            json.putString("packageName", applicationInfo.packageName);
            // Reuses the icon id already fetched, avoiding the second lookup that tryGetAppIcon
            // would do.
            json.putString("icon", getAppIcon(packageName, applicationInfo.icon));
            promise.resolve(json);
        } catch (PackageManager.NameNotFoundException error) {
            promise.reject(error);
        }
    }

    /**
     * Does nothing; this module emits no events, so there is nothing to register or remove.
     */
    @ReactMethod
    public void addListener(String eventName) {

    }

    @ReactMethod
    public void removeListeners(Integer count) {

    }

    @Nonnull private PackageManager getPackageManager() {
        if(packageManager == null) {
            packageManager = getReactApplicationContext().getPackageManager();
        }
        return packageManager;
    }

    private String tryGetAppIcon(String packageName) {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName,0);
            return getAppIcon(packageName, appInfo.icon);
        } catch (PackageManager.NameNotFoundException e) {
            // Prints the stack trace and returns null, so callers must handle a missing icon.
            e.printStackTrace();
            return null;
        }
    }

    private String getAppIcon(String packageName, int icon) {
        final String ICON_RESOURCE_FORMAT = "android.resource://%s/%s";
        return Uri.parse(String.format(ICON_RESOURCE_FORMAT, packageName, icon)).toString();
    }
}
