/*
 * Holds the SignInFragment class reference, whose Java simple name serves as the log tag, plus
 * private inline helpers that log a lambda's message at debug, info or warning level.
 */
@file:JvmName("SignInFragmentKt")

package selvalix.mobile.client.ui.signinfragment

import android.util.Log

import kotlin.reflect.KClass

val signInFragment: KClass<SignInFragment> = SignInFragment::class

private inline fun logDebug(message: () -> String) {
    Log.d(signInFragment.java.simpleName, message())
}

private inline fun logInfo(message: () -> String) {
    Log.i(signInFragment.java.simpleName, message())
}

private inline fun logWarning(message: () -> String) {
    Log.w(signInFragment.java.simpleName, message())
}
