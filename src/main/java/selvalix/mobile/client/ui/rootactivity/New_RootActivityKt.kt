/*
 * Holds the class reference whose Java simple name serves as the log tag, plus private inline
 * helpers that evaluate a message lambda and send it to Android's log at debug, info, warning or
 * error level.
 */
@file:JvmName("New_RootActivityKt")

package selvalix.mobile.client.ui.rootactivity

import android.util.Log

import net.selvalix.elf.main.ScreenHelper

import kotlin.reflect.KClass

/**
 * Only its Java simple name is read, as the tag.
 */
val screenHelper: KClass<ScreenHelper> = ScreenHelper::class

private inline fun logDebug(message: () -> String) {
    Log.d(screenHelper.java.simpleName, message())
}

private inline fun logInfo(message: () -> String) {
    Log.i(screenHelper.java.simpleName, message())
}

private inline fun logWarning(message: () -> String) {
    Log.w(screenHelper.java.simpleName, message())
}

private inline fun logError(message: () -> String) {
    Log.e(screenHelper.java.simpleName, message())
}
