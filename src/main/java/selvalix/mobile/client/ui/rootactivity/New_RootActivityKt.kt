@file:JvmName("New_RootActivityKt")

package selvalix.mobile.client.ui.rootactivity

import android.util.Log

import net.selvalix.elf.main.ScreenHelper

import kotlin.reflect.KClass

/**
 * Despite the name, this holds ScreenHelper's class, so the log tag below is "ScreenHelper", not
 * this activity's name.
 */
val new_RootActivity: KClass<ScreenHelper> = ScreenHelper::class

/**
 * The message lambda is inlined and evaluated even when the level is filtered out.
 */
private inline fun logDebug(message: () -> String) {
    Log.d(new_RootActivity.java.simpleName, message())
}

private inline fun logInfo(message: () -> String) {
    Log.i(new_RootActivity.java.simpleName, message())
}

private inline fun logWarning(message: () -> String) {
    Log.w(new_RootActivity.java.simpleName, message())
}

private inline fun logError(message: () -> String) {
    Log.e(new_RootActivity.java.simpleName, message())
}
