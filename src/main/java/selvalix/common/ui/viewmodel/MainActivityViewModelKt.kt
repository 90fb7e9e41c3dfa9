/*
 * Logging helpers for the main activity's view model, each writing at one fixed level under the
 * simple class name held in k, with the message lambda evaluated on every call.
 */
package selvalix.common.ui.viewmodel

import android.util.Log

val k = MainActivityViewModel::class
private fun mainHostActivityKtPrivateDebug(text: () -> String) = Log.d(k.java.simpleName, text())
private fun mainHostActivityKtPrivateInfo(text: () -> String) = Log.i(k.java.simpleName, text())
private fun mainHostActivityKtPrivateWarning(text: () -> String) = Log.w(k.java.simpleName, text())
private fun mainHostActivityKtPrivateError(text: () -> String) = Log.e(k.java.simpleName, text())
