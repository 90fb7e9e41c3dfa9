/*
 * Backs the main activity by mirroring identity states into a holder that rejects nulls, which the
 * activity observes through listenToIdentity. It also exposes the current identity state for
 * direct reads and ends the session on logOut. The identity subscription is opened in init and
 * kept in a composite disposable that onCleared disposes. Activity lifecycle stages are passed in
 * as calls named after each stage.
 */
package selvalix.common.ui.viewmodel

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.MainInterface
import selvalix.common.appconfiguration.AppConfigurationService
import selvalix.common.data.appinstance.AppInstance
import selvalix.common.data.identity.Identity
import selvalix.common.data.repository.Repository
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues

class MainActivityViewModel @Inject constructor(
    appContext: Context,
    private val repository: Repository,
    private val identity: Identity,
    appInstance: AppInstance,
    private val amazonFireOrGooglePlayConfig: AmazonFireOrGooglePlayConfig,
    private val debugRuntimeSettings: DebugRuntimeSettings,
    private val projectConfigurationService: AppConfigurationService,
) : ViewModel() {

    private val idState = LiveDataDisallowingNullValues<Identity.State>()
    private var disposables = CompositeDisposable()

    init {
        // Every identity state, the current one first, is passed on to the holder.
        disposables.add(identity.theObservable.subscribe { idState.postValue(it) })
    }

    fun onActivityCreated(mainInterface: MainInterface, intent: Intent) {
    }

    fun listenToIdentity(owner: LifecycleOwner, onStateChange: (event: Identity.State) -> Unit) {
        idState.observe(owner, { onStateChange(it) }, "mainActivity/viewModel/listenToIdentity")
    }

    /**
     * Disposing here cuts the identity subscription, so the stream no longer writes into idState
     * after the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun logOut() {
        repository.identity.clearSession()
    }

    fun onActivityResumed() {
        TODO("not implemented")
    }

    fun onNewIntent(intent: Intent?) {
        TODO("not implemented")
    }

    /**
     * A synchronous read of the state, for use before any update has come through idState.
     */
    fun getCurrentIdentityState() = identity.state

    fun logAppInfo(activity: AppCompatActivity) {
    }

    fun onActivityPaused() {
    }

    fun onActivityStopped() {
        TODO("not implemented")
    }

}
