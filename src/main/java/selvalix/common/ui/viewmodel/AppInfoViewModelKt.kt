/*
 * Top-level helpers for the app-info screen: tagged logging shortcuts, a null-tolerant app version
 * lookup, a dialog announcing the debug UI, and a check for one fixed email and password pair.
 * JvmName fixes the generated class name for Java callers.
 */
@file:JvmName("AppInfoViewModelKt")

package selvalix.common.ui.viewmodel

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlin.reflect.KClass
import selvalix.common.data.repository.EmailAndPassword

val appInfoViewModel: KClass<AppInfoViewModel> = AppInfoViewModel::class
/**
 * Each helper logs under the simple name of AppInfoViewModel, and the lambda is evaluated on every
 * call whatever the log level.
 */
private fun d(text: () -> String) { Log.d(appInfoViewModel.java.simpleName, text()) }
private fun i(text: () -> String) { Log.i(appInfoViewModel.java.simpleName, text()) }
private fun w(text: () -> String) { Log.w(appInfoViewModel.java.simpleName, text()) }
private fun e(text: () -> String) { Log.e(appInfoViewModel.java.simpleName, text()) }

fun Context?.safeGetAppVersionName(): String? {
    this?.let {
        try {
            val packageManager = this.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.i("version", "error getting app version")
            e.printStackTrace()
            return null
        }
    } ?: kotlin.run {
        Log.i("version", "error getting app version: context was null.")
        return null
    }
}

fun launchDialogToTellTheUserAboutDebugUi(activity: AppCompatActivity?) {
    activity?.let {
        AlertDialog.Builder(activity).setMessage(
            "Debug UI enabled." + "\n" +
            "\nNOTE: App will now quit." +
            "\nPlease restart manually." +
            "\n(To disable the debug UI, please uninstall and re-install the app, or clear the data)"
        )
            .setPositiveButton("I understand") { dialog, _ ->
                dialog.dismiss()
                // Once the user confirms, the dialog is dismissed and the activity is finished; a
                // null activity shows no dialog at all.
                activity.finish()
            }.create().show()
    }
}

fun EmailAndPassword.isEasterEggCombo() = (email == "aaabbb" && password == "cccddd")
