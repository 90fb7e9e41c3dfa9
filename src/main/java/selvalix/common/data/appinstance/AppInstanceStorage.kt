/*
 * Persists AppInstance.State as one JSON string in a private SharedPreferences file. AppInstance
 * saves through the interface. The SharedPreferences implementation encodes with a
 * JsonEncoderAndDecoder built from the nested State subclasses and stores the result under one
 * fixed key. On loading it falls back to FirstRun whenever the key is absent or the JSON fails to
 * decode.
 */
package selvalix.common.data.appinstance

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import selvalix.common.data.JsonEncoderAndDecoder
import selvalix.common.ui.utils.toJson

interface AppInstanceStorage {
    fun loadState(): AppInstance.State
    fun save(state: AppInstance.State)
    fun clear()
}

private const val KEY__APP_INSTANCE = "create a random UUI HERE"

private const val SHARED_PREFS_FILENAME_FOR_APP_INSTANCE_STORAGE = "123123123-34534543-4916-bc3b-f7028ccbe6ac"
val appStorage = AppStorage::class

/**
 * Log tags come from AppStorage's simple name; each lambda runs at once, so its message is built
 * on every call.
 */
private inline fun logDebug(lambda: () -> String) {
    Log.d(appStorage.java.simpleName, lambda())
}

private inline fun logInfo(lambda: () -> String) {
    Log.i(appStorage.java.simpleName, lambda())
}

private inline fun logWarn(lambda: () -> String) {
    Log.w(appStorage.java.simpleName, lambda())
}

private inline fun logError(lambda: () -> String) {
    Log.e(appStorage.java.simpleName, lambda())
}

private fun Exception.getStackTraceString():String{
    return "getStackTraceString234324"
}

class AppInstanceStorageInSharedPrefs(val context: Context) : AppInstanceStorage {


    private val prefs: SharedPreferences

    /**
     * declaredClasses hands the decoder FirstRun and AfterFirstRun, the nested subclasses it must
     * be able to produce.
     */
    private val jsonHelper: JsonEncoderAndDecoder<AppInstance.State> =
        JsonEncoderAndDecoder<AppInstance.State>(AppInstance.State::class.java.declaredClasses)

    init {

        prefs =
            context.getSharedPreferences(
                SHARED_PREFS_FILENAME_FOR_APP_INSTANCE_STORAGE,
                Context.MODE_PRIVATE
            )
                ?: throw Exception("Unable to create shared preferences! ")

        logInfo { "Init AppInstanceStorageInSharedPrefs." }
    }

    override fun loadState(): AppInstance.State {

        logInfo { "Loading AppInstance state from prefs..." }

        val data =
            prefs.getString(
                KEY__APP_INSTANCE,
                null
            )

        // Null means nothing was saved or clear() removed it; either way a default FirstRun is
        // returned without being written back.
        if (data != null) {
            //first, log the entire string.
            logInfo { "Loaded json string: [{$data}]." }

            //second, try to parse it.
            try {
                val parsed = jsonHelper.fromJsonString(data)
                logInfo { "This is parsed: [{${parsed.name()}, (${parsed.toJson()})}]." }
                return parsed
            } catch (e: Exception) {
                logWarn { "Error parsing AppInstance." }
                return AppInstance.State.FirstRun()
            }
        } else {
            logInfo { "Unable to load AppInstance state from prefs. ==> set to initial, default value: {${AppInstance.State.FirstRun()::class.java}." }
            return AppInstance.State.FirstRun()
        }
    }

    override fun save(state: AppInstance.State) {
        val asJson = jsonHelper.toJsonString(state)
        logInfo { "Saving appInstance state: state name=[${state.name()}, values:($asJson)]" }
        // apply() updates the in-memory prefs at once but writes to disk in the background, so the
        // save may be lost if the process dies first.
        prefs.edit().putString(KEY__APP_INSTANCE, asJson).apply()
    }


    override fun clear() {
        logInfo { "Clearing the appInstance state..." }
        prefs
            .edit()
            .remove(KEY__APP_INSTANCE)
            .apply()
    }
}
