/*
 * Persists debug runtime settings in a private SharedPreferences file: the server environment
 * stored by enum name and a boolean for the QA helper UI. Loads return null or false when a value
 * is absent, so callers supply their own defaults; clear removes every key in the file.
 */
package selvalix.common.debug.runtimesettings

import android.content.Context
import android.content.SharedPreferences
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

class RuntimeSettingsStorage(val context: Context) {

    /**
     * The prefs storage.
     */
    private val prefs: SharedPreferences

    /**
     * Construction fails with an exception if the preferences come back null.
     */
    init {
        prefs = context.getSharedPreferences(
            SHARED_PREFS_FILENAME_FOR_RUNTIME_SETTINGS_STORAGE,
            Context.MODE_PRIVATE
        )
            ?: throw Exception("Unable to create shared preferences!")
    }

    fun save(serverEnv: ServerEnv) {
        logInfo { "Saving serverEnv override: [${serverEnv.name}]." }

        prefs.edit().putString(
            KEY__SERVER_ENV,
            serverEnv.name
        )
            .commit()
    }

    fun loadServerEnvOrReturnNull(): ServerEnv? {
        logInfo { "Loading serverEnv setting from prefs..." }

        val str = prefs.getString(KEY__SERVER_ENV, null)
        return if (str != null) {
            logInfo { "Loaded serverEnv string: [{${str}}]." }

            try {

                // An unknown name makes valueOf throw; that case returns null like a missing
                // value.
                ServerEnv.valueOf(str)
            } catch (e: Exception) {
                logWarning {
                    "Error parsing serverEnv from: [${str}]. Error message was: [${e.message}, stacktrace: {${e.getStackTraceString()}}]."
                }
                null
            }
        } else {
            logInfo { "Unable to server env from prefs. Return null." }

            null //none setting
        }
    }

    fun saveFlag__showQaHelperUi(showQaHelperUi: Boolean) {
        prefs.edit()
            .putBoolean(KEY__SHOW_QA_HELPER_UI, showQaHelperUi)
            .apply()
    }

    fun loadFlag__showQaHelperUi(): Boolean {
        return prefs.getBoolean(KEY__SHOW_QA_HELPER_UI, false)
    }

    fun clear() {
        logInfo { "Clearing all runtime flags..." }

        prefs.edit()
            .clear()
            .apply()
    }
}
