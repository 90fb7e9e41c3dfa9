/*
 * Logs verbose messages under the "selvalix" tag only when the debug flag is set.
 */
package net.selvalix.common

import android.util.Log

import kotlin.jvm.JvmStatic

import net.selvalix.elf.main.AppGlobalFlags

object L {
    @JvmStatic
    fun v(string: String?) {
        if (AppGlobalFlags.APP_IS_BEING_DEBUGGED) {
            Log.v("selvalix", string)
        }
    }
}
