/*
 * Closes a database or cursor and does nothing for null, so callers can close unconditionally, for
 * example in finally blocks.
 */
package net.selvalix.common

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import kotlin.jvm.JvmStatic

object SqlUtils {
    fun close(database: SQLiteDatabase?) {
        if (database != null) {
            database.close()
        }
    }

    @JvmStatic
    fun close(cursor: Cursor?) {
        if (cursor != null) {
            cursor.close()
        }
    }
}
