// Stand-in for react-native-bootsplash's RNBootSplash: the npm package's Android sources build only
// in its own Gradle build. init applies the boot theme to the activity; nothing more.
package com.zoontek.rnbootsplash

import android.app.Activity

object RNBootSplash {

    @JvmStatic
    fun init(activity: Activity, themeResId: Int) {
        activity.setTheme(themeResId)
    }
}
