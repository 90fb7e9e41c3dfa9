package net.selvalix.elf.main

import android.util.Log
import kotlin.reflect.KClass

/**
 * The logging helpers below use this class's simple name as their Log tag.
 */
val screenHelper: KClass<ScreenHelper> = ScreenHelper::class

@Suppress("unused")
private fun logDebug(text: () -> String) {
    Log.d(screenHelper.java.simpleName, text())
}

@Suppress("unused")
private fun logInfo(text: () -> String) {
    Log.i(screenHelper.java.simpleName, text())
}

@Suppress("unused")
private fun logWarning(text: () -> String) {
    Log.w(screenHelper.java.simpleName, text())
}

@Suppress("unused")
private fun logError(text: () -> String) {
    Log.e(screenHelper.java.simpleName, text())
}

/** Strips any trailing "__active", "__open" or "__unaccessible" state suffix. */
internal fun String.removeAnyStateSuffixes(): String {
    // Suffixes are removed in a fixed order, one pass each, so "x__open__active" becomes "x" but
    // "x__active__open" keeps "__active".
    var result = this
    for (state in listOf("active", "open", "unaccessible")) {
        result = result.removeSuffix("__$state")
    }
    return result
}
