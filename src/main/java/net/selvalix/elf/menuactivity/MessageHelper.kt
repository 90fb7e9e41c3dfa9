/*
 * Shows a message as a long toast; JvmStatic lets Java call it statically.
 */
package net.selvalix.elf.menuactivity

import android.content.Context
import android.widget.Toast

object MessageHelper {
    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
