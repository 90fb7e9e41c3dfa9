package net.selvalix.common

import android.content.Context
import android.content.SharedPreferences

/**
 * A thin wrapper around one [SharedPreferences] file: typed reads with a default, and writes that are applied at
 * once (visible to the next read, written to disk in the background).
 */
class PrefsHelper(context: Context, name: String, mode: Int) {
    /**
     * The file is opened once here; every get and save below works on this one instance.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(name, mode)

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    /** Same as [saveString]; a null value removes the key. */
    fun setString(key: String, value: String?) = saveString(key, value)

    /** A null value removes the key, so a later [getString] returns its default. */
    fun saveString(key: String, value: String?) {
        // apply() returns before the disk write, so the caller never blocks on I/O.
        prefs.edit().putString(key, value).apply()
    }

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun saveLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    /**
     * A key stored with another type makes the typed get throw ClassCastException.
     */
    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun saveInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun saveBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
