/*
 * Keeps the current identity state in memory, hands each new state to an IdentityStorage to
 * persist, and publishes it on a BehaviorSubject. Any subscriber first receives the latest state
 * and then every later change. The state is either no token or an anonymous session string, and
 * clearSession is the one public path that changes it.
 */
package selvalix.common.data.identity

import android.util.Log
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import selvalix.common.ui.utils.toJson
import kotlin.reflect.KClass

class Identity(
    val storage: IdentityStorage,
    initialState: State
) {
    sealed class State {
        data class InitialStateWithoutToken(val id: Int = 0) : State()
        data class HasAnonymousSession(val session: String) : State() {
            companion object {
                fun FAKE(): HasAnonymousSession {
                    return HasAnonymousSession("fakeSessionId12321")
                }
            }
        }
        /**
         * Gives the runtime class's simple name, such as HasAnonymousSession, for the change logs.
         */
        fun name() = "${this.javaClass.simpleName}"
    }


    //Dynamic state
    private var stateValue: State = initialState
    val state: State
        get() = stateValue

    private fun setState(value: State){

        val prevState = stateValue

        stateValue = value

        // Persisting before notifying means a subscriber reacting to the change finds the new
        // state already handed to storage.
        storage.save(stateValue)

        logInfo { "-------------" }
        logInfo { "State change:" }
        logInfo { "from: " + prevState.name() }
        logInfo { "to: : " + value.name() }
        logInfo { "-------------" }
        logInfo { "new state details:" }
        logInfo { "-------------" }
        logInfo { value.toJson() }
        logInfo { "-------------" }

        // Now notify the client:
        observableSubject.onNext(stateValue)
    }

    private val observableSubject: BehaviorSubject<State> = BehaviorSubject.create<State>()
    val theObservable: Observable<State>
        get() = observableSubject

    /**
     * This block must stay below observableSubject, because initializers run in source order and
     * placed earlier it would find the subject still null. The starting state is published but not
     * saved.
     */
    init {
        // Now notify the client:
        observableSubject.onNext(stateValue)
    }

    fun clearSession() {
        setState(State.InitialStateWithoutToken())
    }


    /**
     * Yields the session string only for HasAnonymousSession; without a token there is no id.
     */
    fun getCurrentUserId(): String? {
        return stateValue.let {
            when (it) {
                is State.InitialStateWithoutToken -> return null
                is State.HasAnonymousSession -> return it.session
            }
        }
    }

}

val identity: KClass<Identity> = Identity::class

private inline fun logDebug(text: () -> String) { Log.d(identity.java.simpleName, text()) }
private inline fun logInfo(text: () -> String) { Log.i(identity.java.simpleName, text()) }
private inline fun logWarning(text: () -> String) { Log.w(identity.java.simpleName, text()) }
private inline fun logError(text: () -> String) { Log.e(identity.java.simpleName, text()) }

//TODO: Move to common place.
fun Identity.toJson(): String {
    throw IllegalStateException("toJson not supported in this object).")
}
