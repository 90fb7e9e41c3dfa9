/*
 * Drives the sign-in screen. It relays identity states from the repository's identity into a
 * holder observed through listenToIdentity, remembers which input has focus, and routes login
 * results and errors to callbacks registered in connectLoginCallbacks. logInAs checks the entered
 * credentials against one special combination; that combination switches on a helper UI flag and
 * shows a dialog about it instead of going on with sign-in. A picked user can be taken from the
 * user repository. The identity subscription lives in a composite disposable that onCleared
 * disposes.
 */
package selvalix.common.ui.viewmodel

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import selvalix.common.data.identity.Identity
import selvalix.common.data.repository.EmailAndPassword
import selvalix.common.data.repository.Repository
import selvalix.common.debug.repository.UserRepository
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues

class SignInViewModel @Inject constructor(
    private val repository: Repository,
    private val userRepository: UserRepository,
    private val debugRuntimeSettings: DebugRuntimeSettings,
) : ViewModel() {

    enum class WhichInput {
        BUTTON_NEXT, BUTTON_CANCEL, BUTTON_FORGOT_PASSWORD, EMAIL_ADDRESS, PASSWORD
    }

    private val idState = LiveDataDisallowingNullValues<Identity.State>()
    private var disposables = CompositeDisposable()

    init {
        // Every identity state, the current one first, is passed on to the holder.
        disposables.add(repository.identity.theObservable.subscribe { idState.postValue(it) })
    }

    /**
     * Starts on EMAIL_ADDRESS, and callers read and overwrite it to keep track of focus.
     */
    var focus: WhichInput = WhichInput.EMAIL_ADDRESS

    fun listenToIdentity(owner: LifecycleOwner, onStateChange: (event: Identity.State) -> Unit) {
        idState.observe(owner, { onStateChange(it) }, "signIn/listenToIdentity")
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun logOut() {
        repository.identity.clearSession()
    }

    private val loginResult = LiveDataDisallowingNullValues<String>()
    private val loginError = LiveDataDisallowingNullValues<Throwable>()

    fun connectLoginCallbacks(
        owner: LifecycleOwner,
        onSuccess: (name: String) -> Unit,
        onError: (t: Throwable) -> Unit
    ) {
        loginResult.observe(owner, { onSuccess(it) }, "signIn/success")
        loginError.observe(owner, { onError(it) }, "signIn/success")
    }

    fun logInAs(emailAndPassword: EmailAndPassword, activity__usedToLaunchDialogForEasterEgg: AppCompatActivity?) {
        // The special combination returns early, so nothing after it runs. The activity may be
        // null and is passed to the dialog launcher as it is.
        if (emailAndPassword.isEasterEggCombo()) {
            Log.i(signInViewModel.java.simpleName, "log: debug mode enabled.")
            debugRuntimeSettings.setFlag__showQaHelperUi(true)
            launchDialogToTellTheUserAboutDebugUi(activity__usedToLaunchDialogForEasterEgg)
            return
        }
        Log.i(signInViewModel.java.simpleName, "log: logInAs")
    }

    fun getPickedUserAndClearIt(): EmailAndPassword? = userRepository.getPickedUserAndClearIt()

}
