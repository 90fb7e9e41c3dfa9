/*
 * Stores Identity.State as a JSON string under one key in a private SharedPreferences file,
 * encoding and decoding through JsonEncoderAndDecoder. Loading never yields null here. A missing
 * key and JSON that fails to decode both fall back to InitialStateWithoutToken, so after clear the
 * next load returns that state.
 */
@file:JvmName("IdentityStorageKt")

package selvalix.common.data.identity

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import selvalix.common.data.JsonEncoderAndDecoder
import selvalix.common.ui.utils.toJson

class IdentityStorageInSharedPrefs(val context: Context) : IdentityStorage {
    /**
     * The decoder is given the classes nested in State, which are its two subclasses, so a new
     * state declared inside State is passed along too.
     */
    private val jsonHelper = JsonEncoderAndDecoder<Identity.State>(Identity.State::class.java.declaredClasses)
    private val prefs: SharedPreferences

    init {

        prefs = context.getSharedPreferences(SHARED_PREFS_FILENAME_FOR_IDENTITY_STORAGE, Context.MODE_PRIVATE)
            ?: throw  Exception("Unable to create shared preferences! ")
        logInfo { "Init IdentityStorageInSharedPrefs." }
    }


    override fun loadStateOrReturnNull(): Identity.State? {
        logInfo { "Loading identity state from prefs..." }
        prefs.getString(KEY__IDENTITY, null)?.let {
            logInfo { "Loaded json string: [{${it}}]." }
            try {
                val identityState = jsonHelper.fromJsonString(it)
                logInfo{"This is parsed: [{${identityState.name()}, (${identityState.toJson()})}]."}
                return identityState
            } catch (e: Exception) {
                logWarning { "Error parsing identity" }
                // A decoding failure is not rethrown, so the caller just sees the no-token state.
                return Identity.State.InitialStateWithoutToken()
            }
        }
        // Reached only when the key is absent, such as before any save or after clear.
        logInfo{"Unable to load identity state from prefs. ==> set to initial, default value: {${Identity.State.InitialStateWithoutToken().javaClass}."}

        return Identity.State.InitialStateWithoutToken()
    }

    override fun save(state: Identity.State) {

        val json = jsonHelper.toJsonString(state)

        logInfo{"Saving identity state: state name=[${state.name()}, values:(${json})]"}
        // apply updates the in-memory prefs at once and writes to disk in the background, so a
        // load right after save in the same process already sees the new JSON.
        prefs.edit().putString(KEY__IDENTITY, json).apply()
    }

    override fun clear() {
        logInfo { "Clearing the identity state..." }

        prefs.edit().remove(KEY__IDENTITY).apply()
    }


}

/**
 * Tags use the interface name IdentityStorage, not this class's name.
 */
private inline fun logDebug(text: () -> String) { Log.d(IdentityStorage::class.java.simpleName, text()) }
private inline fun logInfo(text: () -> String) { Log.i(IdentityStorage::class.java.simpleName, text()) }
private inline fun logWarning(text: () -> String) { Log.w(IdentityStorage::class.java.simpleName, text()) }
private const val KEY__IDENTITY = "some_key_uuid-1245346-fghfgh-fghfghfgh-fghfghfgh"
private const val SHARED_PREFS_FILENAME_FOR_IDENTITY_STORAGE = "some_uuid-1245346-fghfgh-fghfghfgh-fghfghfgh"

// Returns a fixed text instead of the real stack trace.
private fun Exception.getStackTraceString(): String {
    return "getStackTraceString"
}
