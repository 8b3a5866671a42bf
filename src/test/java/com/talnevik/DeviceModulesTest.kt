/*
 * Robolectric tests that call the device-facing native modules the way JavaScript does: each call
 * gets a mocked promise, and the test reads back what that promise was resolved or rejected with.
 * Installed apps are faked through the shadow package manager. Settings screens are observed as
 * started activities, and the image helper is checked by decoding its output.
 */
package com.talnevik

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.NameNotFoundException
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.text.SpannedString
import android.util.Base64
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.valtavo.ImageHelperModule
import com.valtavo.module.apps.DeviceAppsModule
import com.valtavo.permissions.PermissionsManager
import com.valtavo.permissions.PermissionsModule
import com.valtavo.preferences.PreferencesModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** DeviceAppsModule, PreferencesModule, PermissionsModule and ImageHelper, as JavaScript calls them. */
class DeviceModulesTest : HostTest() {

    /**
     * Registers a package together with a launcher activity, so the app shows up both to package
     * lookups and to queries for launchable apps.
     */
    private fun install(packageName: String, label: CharSequence, icon: Int) {
        val appInfo = ApplicationInfo().apply {
            this.packageName = packageName
            // loadLabel returns nonLocalizedLabel ahead of any resource lookup, so the label can
            // be any CharSequence.
            nonLocalizedLabel = label
            this.icon = icon
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = appInfo
        })
        val launcher = Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                this.packageName = packageName
                name = "$packageName.Main"
                applicationInfo = appInfo
            }
        })
    }

    @Test
    fun deviceAppsListsAndDescribesInstalledApps() {
        // The surrounding spaces check that names come back trimmed: " Browser " must be reported
        // as "Browser".
        install("org.example.browser", " Browser ", 7)
        install("org.example.mail", "Mail", 9)
        // A label resource may be styled text, not a plain String.
        install("org.example.news", SpannedString(" News "), 11)
        val apps = modules["DeviceAppsModule"] as DeviceAppsModule

        val list = promise().also { apps.getInstalledApps(it) }
        // Each array entry is turned into a plain map and indexed by package name, so the
        // assertions do not depend on list order.
        val listed = resolved<JavaOnlyArray>(list).let { array -> (0 until array.size()).map { array.getMap(it).toHashMap() } }
            .associateBy { it["packageName"] }
        assertEquals(mapOf("name" to "Browser", "packageName" to "org.example.browser", "icon" to "android.resource://org.example.browser/7"),
            listed["org.example.browser"])
        assertEquals("Mail", listed["org.example.mail"]!!["name"])
        assertEquals("News", listed["org.example.news"]!!["name"])

        assertEquals("android.resource://org.example.mail/9", resolved(promise().also { apps.getIcon("org.example.mail", it) }))
        assertEquals(true, resolved(promise().also { apps.isApplicationInstalled("org.example.mail", it) }))
        // An unknown package resolves to false rather than rejecting.
        assertEquals(false, resolved(promise().also { apps.isApplicationInstalled("org.example.none", it) }))
        assertEquals("Browser", resolved<JavaOnlyMap>(promise().also { apps.getApplicationInfo("org.example.browser", it) }).getString("name"))
        assertEquals("News", resolved<JavaOnlyMap>(promise().also { apps.getApplicationInfo("org.example.news", it) }).getString("name"))
        // getIcon on an unknown package rejects with the package manager's NameNotFoundException
        // as its only argument.
        assertTrue(rejected(promise().also { apps.getIcon("org.example.none", it) }).single() is NameNotFoundException)
    }

    @Test
    fun preferencesGetSetClearAll() {
        val prefs = modules["PreferencesModule"] as PreferencesModule
        prefs.set("settings", "theme", "dark", promise())
        prefs.set("settings", "language", "en", promise())
        prefs.set("other", "kept", "yes", promise())
        assertEquals("dark", resolved(promise().also { prefs.get("settings", "theme", it) }))
        // getAll returns only the keys of the named group; the key stored under "other" is not
        // included.
        assertEquals(mapOf("theme" to "dark", "language" to "en"), resolved<JavaOnlyMap>(promise().also { prefs.getAll("settings", it) }).toHashMap())

        prefs.clear("settings", "theme", promise())
        assertEquals(null, resolved(promise().also { prefs.get("settings", "theme", it) }))
        // clearAll empties only its own group, and the final assertion shows that the key under
        // "other" survives.
        prefs.clearAll("settings", promise())
        assertEquals(emptyMap<String, Any>(), resolved<JavaOnlyMap>(promise().also { prefs.getAll("settings", it) }).toHashMap())
        assertEquals("yes", resolved(promise().also { prefs.get("other", "kept", it) }))
    }

    @Test
    fun permissionsChecksAndSettingsScreens() {
        // An activity must be in front so that the request calls can start settings screens from
        // it.
        val activity = resumedActivity()
        val permissions = modules["PermissionsModule"] as PermissionsModule
        // Overlays are not permitted, so needManageOverlayPermission resolves true, and battery
        // optimisation is ignored, so that check resolves true as well.
        ShadowSettings.setCanDrawOverlays(false)
        shadowOf(app.getSystemService(android.os.PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)

        assertEquals(true, resolved(promise().also { permissions.needManageOverlayPermission(it) }))
        assertEquals(true, resolved(promise().also { permissions.hasIgnoreBatteryOptimizationPermission(it) }))
        assertEquals(true, resolved(promise().also { permissions.hasUsageStatsPermission(it) }))

        permissions.requestUsageStatsPermission(promise())
        permissions.requestManageOverlayPermission(promise())
        permissions.requestIgnoreBatteryOptimizationPermission(promise())
        // Drains every activity started from that activity; comparing them as a set means the
        // order of the three requests does not matter.
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toSet()
        assertEquals(setOf(Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), opened)

        // From a non-activity context the plain-action fallback opens the screen in a new task.
        PermissionsManager.requestIgnoreBatteryOptimizationPermission(app)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).nextStartedActivity?.action)
    }

    @Test
    fun imageHelperGivesAPngDataUri() {
        val images = modules["ImageHelper"] as ImageHelperModule
        val uri = "android.resource://${app.packageName}/${R.drawable.ic_small_icon}"
        // The helper answers asynchronously, so the main looper is run until the promise is
        // answered.
        val png = resolved<String>(await(promise().also { images.getBase64FromUri(uri, it) }))
        assertTrue(png.startsWith("data:image/png;base64,"))
        val bytes = Base64.decode(png.removePrefix("data:image/png;base64,"), Base64.DEFAULT)
        // Bytes 1 to 3 of a PNG signature spell "PNG", which shows that the decoded data is a PNG
        // image.
        assertEquals("PNG", String(bytes, 1, 3))

        // A URI with no package or resource part rejects with code ERROR and the message "Invalid
        // resource URI format".
        val bad = await(promise().also { images.getBase64FromUri("android.resource://", it) })
        assertEquals(listOf("ERROR", "Invalid resource URI format"), rejected(bad))
    }
}
