/*
 * Logging helpers that tag each message with the home view model's simple class name, and evaluate
 * the message lambda on every call.
 */
package selvalix.common.ui.viewmodel

import android.util.Log

val homeViewModel = HomeViewModel::class

private fun logDebug(text: () -> String) = Log.d(homeViewModel.java.simpleName, text())
private fun logInfo(text: () -> String) = Log.i(homeViewModel.java.simpleName, text())
private fun logWarning(text: () -> String) = Log.w(homeViewModel.java.simpleName, text())
