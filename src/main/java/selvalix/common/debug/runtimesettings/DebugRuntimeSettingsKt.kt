/*
 * Logging helpers tagged with DebugRuntimeSettings' class name, plus a compile-time constant,
 * false, for always showing the QA helper UI.
 */
@file:JvmName("DebugRuntimeSettingsKt")

package selvalix.common.debug.runtimesettings

import android.util.Log

val k = DebugRuntimeSettings::class

private fun logDebug(text: () -> String) {
    Log.d(k.java.simpleName, text())
}

private fun logError(text: () -> String) {
    Log.e(k.java.simpleName, text())
}

const val ALWAYS_SHOW_QA_HELPER_UI = false
