package com.valtavo

/**
 * Every field holds an Android resource id, not a resolved string, color or image.
 */
data class PackageConfig(
    /**
     * Monochrome icon resource id to use in ongoing connection status bar notification.
     * Should have full transparent background and white icon
     */
    val notificationRes: Int,

    /**
     * Color resource id to use on icon background of ongoing connection status
     * bar notification.
     */
    val colorResId: Int,

    /**
     * Localizable title of VPN connection notification in status bar.
     */
    val vpnNotificationTitleRes: Int
)
