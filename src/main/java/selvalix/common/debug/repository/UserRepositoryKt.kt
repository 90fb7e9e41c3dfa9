/*
 * Logging helpers that tag each message with UserRepository's simple class name; the lambda builds
 * the message text.
 */
@file:JvmName("UserRepositoryKt")

package selvalix.common.debug.repository

import android.util.Log

val k = UserRepository::class

private fun logDebug(text: () -> String) {
    Log.d(k.java.simpleName, text())
}

internal fun logInfo(text: () -> String) {
    Log.i(k.java.simpleName, text())
}

private fun logWarning(text: () -> String) {
    Log.w(k.java.simpleName, text())
}

private fun logError(text: () -> String) {
    Log.e(k.java.simpleName, text())
}
