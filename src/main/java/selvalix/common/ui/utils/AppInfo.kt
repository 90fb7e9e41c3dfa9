/*
 * Captures display facts about the running app at construction: server environment, version name,
 * package name and Android OS version. All of them are vals, so later changes to the debug
 * settings are not reflected.
 */
package selvalix.common.ui.utils

import androidx.appcompat.app.AppCompatActivity
import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.viewmodel.safeGetAppVersionName
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

class AppInfo(
    activity: AppCompatActivity,
    debugRuntimeSettings: DebugRuntimeSettings,
    amazonFireOrGooglePlayConfig: AmazonFireOrGooglePlayConfig
) {
    val serverEnv : ServerEnv = debugRuntimeSettings.serverEnv
    /**
     * "unknown" stands in when the version name lookup returns null.
     */
    val versionName : String = activity.safeGetAppVersionName() ?: "unknown"
    val packageName : String = activity.applicationContext.packageName ?: "unknown"
    val androidOsVersion = getAndroidOSVersionString()
}
