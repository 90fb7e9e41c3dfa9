/*
 * Holds the app's current install state in memory and mirrors changes into an AppInstanceStorage.
 * The caller supplies the starting state, usually one loaded from that same storage.
 * createNewAppInstance and setToFirstRunState go through the private setter, which saves and then
 * logs. deleteState only wipes storage.
 */
package selvalix.common.data.appinstance

import android.util.Log
import selvalix.common.ui.utils.toJson
import java.util.UUID

class AppInstance(val storage: AppInstanceStorage, initialState:State) {


    sealed class State {
        fun name(): String {
            return this.javaClass.simpleName
        }

        data class FirstRun(val id: Int = 0) : State()
        data class AfterFirstRun(val uuidForAppInstance: String) : State()
    }

    /**
     * The initializer writes the backing field directly, so the starting state is not saved; only
     * later assignments reach storage.
     */
    var state:State = initialState
        private set(newState){
            val oldState = state
            field = newState
            this.storage.save(newState)

            logInfo { "-------------" }
            logInfo { "State change:" }
            logInfo { "from: ${oldState.name()}" }
            logInfo { "to: : ${newState.name()}" }
            logInfo { "-------------" }
            logInfo { "new state details:" }
            logInfo { "-------------" }
            logInfo { newState.toJson() }
            logInfo { "-------------" }

        }


    /**
     * A fresh random UUID string is made on each call, so calling again replaces the previous
     * identity.
     */
    fun createNewAppInstance():State{
        val uuidForApp = UUID.randomUUID().toString()
        state = State.AfterFirstRun(uuidForApp)
        return  state
    }
    fun setToFirstRunState(){
        state = State.FirstRun()
    }

    /**
     * The in-memory state keeps its current value.
     */
    fun deleteState(){
        storage.clear()
    }

}

val k = AppInstance::class

private inline fun logDebug(lambda: () -> String) {
    Log.d(k.java.simpleName, lambda())
}
private inline fun logInfo(lambda: () -> String) {
    Log.i(k.java.simpleName, lambda())
}
private inline fun logWarn(lambda: () -> String) {
    Log.w(k.java.simpleName, lambda())
}
private inline fun logError(lambda: () -> String) {
    Log.e(k.java.simpleName, lambda())
}
