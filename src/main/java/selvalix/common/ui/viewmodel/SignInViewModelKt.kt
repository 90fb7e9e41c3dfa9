/*
 * Holds the sign-in view model's class, whose simple name tags the logInAs logs and these
 * level-specific logging helpers.
 */
package selvalix.common.ui.viewmodel

import android.util.Log

val signInViewModel = SignInViewModel::class

private fun logDebug(text: () -> String) = Log.d(signInViewModel.java.simpleName, text())
private fun logInfo(text: () -> String) = Log.i(signInViewModel.java.simpleName, text())
private fun logWarning(text: () -> String) = Log.w(signInViewModel.java.simpleName, text())
