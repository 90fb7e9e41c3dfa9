/*
 * Holds home-screen state by subscribing in init to the identity stream and relaying each state
 * into a holder that rejects nulls, which screens observe through listenToIdentity bound to a
 * lifecycle owner. Content results and errors reach the screen through holders attached in
 * connectCallbacks. The identity subscription sits in a composite disposable that onCleared
 * disposes.
 */
package selvalix.common.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import selvalix.common.data.identity.Identity
import selvalix.common.data.repository.Repository
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

class HomeViewModel @Inject constructor(
    private val repository: Repository,
    private val identity: Identity,
    private val settings: DebugRuntimeSettings
) : ViewModel() {

    var disposables = CompositeDisposable()

    private var collectionResult = LiveDataDisallowingNullValues<String>()
    private var collectionError = LiveDataDisallowingNullValues<String>()

    fun connectCallbacks(owner: LifecycleOwner, onSuccess: (name: String) -> Unit, onError: (t: String) -> Unit) {
        collectionResult.observe(owner, onSuccess, "collectionResult")
        collectionError.observe(owner, onError, "collectionError")
    }

    fun loadContent() {
    }

    //#region id state
    private val idState = LiveDataDisallowingNullValues<Identity.State>()

    init {
        // Every identity state, the current one first, is passed on to the holder.
        disposables.add(identity.theObservable.subscribe { idState.postValue(it) })
    }

    fun listenToIdentity(owner: LifecycleOwner, onStateChange: (event: Identity.State) -> Unit) {
        idState.observe(owner, { onStateChange(it) }, "Home/listenToIdentity")
    }

    /**
     * Disposing the composite here ends the identity subscription, so the stream stops writing
     * into idState once the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Reads the identity's current state directly, without waiting for an update through idState.
     */
    fun getIdentityState() = identity.state
    fun getServerEnv(): ServerEnv = settings.serverEnv
    //#endregion

}
