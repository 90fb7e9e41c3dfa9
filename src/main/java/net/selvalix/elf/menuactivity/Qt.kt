/*
 * Shows short toasts and cancelable alert dialogs from a caller-supplied Context. All alert and
 * dialog overloads end in the five-parameter dialog, whose positive button cancels the dialog.
 * dialogWithCallback builds its own dialog so that a cancel listener runs when it closes.
 */
package net.selvalix.elf.menuactivity

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

object Qt {

    fun m(c: Context?, text: String?) {
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun m(c: Context?, resId: Int) {
        Toast.makeText(c, resId, Toast.LENGTH_SHORT).show()
    }

    fun dialog(
        appContext: Context?,
        text: String?,
        buttonLabel: String?,
        explainButtonClickedListener: DialogInterface.OnClickListener? = null,
        explainButtonLabel: String? = null
    ) {
        // The context is force-unwrapped, so a null context throws before any dialog is built.
        val builder = AlertDialog.Builder(
            appContext!!
        )
        // The shorter overloads pass null for both the neutral label and its listener.
        builder.setMessage(text)
            .setCancelable(true)
            .setPositiveButton(buttonLabel) { di, _ -> di.cancel() }
            .setNeutralButton(explainButtonLabel, explainButtonClickedListener)
        val dialog = builder.create()
        dialog.show()
    }

    fun alert(appContext: Context?, message: String?) {
        dialog(appContext, message, "OK")
    }

    @JvmStatic
    fun dialogWithCallback(
        appContext: Context?, text: String?,
        buttonLabel: String?,
        onCancelListener: DialogInterface.OnCancelListener?
    ) {
        val builder = AlertDialog.Builder(
            appContext!!
        )
        // The positive button calls cancel, so onCancelListener runs for that tap as well as for a
        // back press.
        builder.setMessage(text).setCancelable(true).setPositiveButton(
            buttonLabel
        ) { di, _ -> di.cancel() }.setOnCancelListener(onCancelListener)
        val dialog = builder.create()
        dialog.show()
    }

    @JvmStatic
    fun alert(context: Context, resId: Int) {
        // Resolves the resource to text first, so the String-based alert path builds the dialog.
        val resStr = context.resources.getString(resId)
        alert(context, resStr)
    }

    fun dialog(context: Context?, text: String?, buttonLabel: String?) {
        dialog(context, text, buttonLabel, null, null)
    }

    fun dialog(context: Context?, text: String?, buttonLabel: String?, listener: DialogInterface.OnClickListener?) {
        dialog(context, text, buttonLabel, listener, null)
    }
}
