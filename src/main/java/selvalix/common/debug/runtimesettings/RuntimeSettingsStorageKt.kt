/*
 * Shared logging helpers tagged with RuntimeSettingsStorage's class name, and the preference file
 * name and keys it uses; logInfo and logWarning are internal so RuntimeSettingsStorage in this
 * package can call them.
 */
@file:JvmName("RuntimeSettingsStorageKt")

package selvalix.common.debug.runtimesettings

import android.util.Log

val runtimeSettingsStorage = RuntimeSettingsStorage::class

private fun logDebug(text: () -> String) {
    Log.d(runtimeSettingsStorage.java.simpleName, text())
}

internal fun logInfo(text: () -> String) {
    Log.i(runtimeSettingsStorage.java.simpleName, text())
}

internal fun logWarning(text: () -> String) {
    Log.w(runtimeSettingsStorage.java.simpleName, text())
}

private fun logError(text: () -> String) {
    Log.e(runtimeSettingsStorage.java.simpleName, text())
}

internal const val SHARED_PREFS_FILENAME_FOR_RUNTIME_SETTINGS_STORAGE = "80957eef-412a-4a11-a04f-d2cb577c96ec"

private const val KEY__DEBUG__AUS_CONSOLE_STATE = "KEY__DEBUG__AUS_CONSOLE_STATE"

/**
 * Keys within the preferences file; changing one orphans values already saved under the old key.
 */
internal const val KEY__SERVER_ENV = "KEY__SERVER_ENV"
internal const val KEY__SHOW_QA_HELPER_UI = "KEY__SHOW_QA_HELPER_UI"

internal fun Throwable.getStackTraceString(): String {
    return "getStackTraceString"
}
