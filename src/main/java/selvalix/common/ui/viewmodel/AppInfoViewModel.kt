/*
 * Supplies state for the app-info screen. refreshAppInfo builds an AppInfo from the activity and
 * settings and publishes it through a null-rejecting live value, which followAppInfo observes.
 * Toast text is published the same way through toast. Background blocks run on an IO scope bound
 * to one Job, and onCleared cancels that Job, so launched work stops when the ViewModel is
 * discarded.
 */
package selvalix.common.ui.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.data.identity.Identity
import selvalix.common.data.repository.Repository
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.utils.AppInfo
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

class AppInfoViewModel @Inject constructor(
    val debugRuntimeSettings: DebugRuntimeSettings,
    val identity: Identity,
    val repository: Repository,
    val amazonFireOrGooglePlayConfig: AmazonFireOrGooglePlayConfig
) : ViewModel() {

    private val appInfo =
        LiveDataDisallowingNullValues<AppInfo>()
    fun followAppInfo(owner: LifecycleOwner, onStateChange: (AppInfo) -> Unit) {
        appInfo.observe(owner, { onStateChange(it) }, "followAppInfo")
    }
    fun refreshAppInfo(activity: AppCompatActivity) {
        // This uses setValue, so it must be called on the main thread; active observers receive
        // the new AppInfo at once.
        appInfo.setValue(AppInfo(activity, debugRuntimeSettings, amazonFireOrGooglePlayConfig))
    }

    /**
     * Stores the chosen ServerEnv as an override in the debug settings, then drops the current
     * session.
     */
    fun doServerEnvChange(serverEnv: ServerEnv) {
        debugRuntimeSettings.setServerEnvOverride(serverEnv)
        identity.clearSession()
    }

    fun purchaseLegacySku() {
        // postValue lets this run off the main thread; toast observers get the text later on the
        // main thread.
        _toast.postValue("Purchase started for sku:\n'legacySku'")
    }

    fun validateLegacySku(activity: AppCompatActivity) {
        launchSuspendingBlock { doValidateLegacySku(activity) }
    }

    // Switches to the IO dispatcher; no validation work is performed.
    private suspend fun doValidateLegacySku(activity: AppCompatActivity) = withContext(Dispatchers.IO) {

    }

    private val _toast = LiveDataDisallowingNullValues<String>()
    val toast get() = _toast


    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    private val viewModelJob = Job()
    private val ioScope = CoroutineScope(Dispatchers.IO + viewModelJob)

    /**
     * The block's exceptions are swallowed, including cancellation, so a failing block neither
     * crashes the app nor cancels sibling coroutines in ioScope.
     */
    private fun launchSuspendingBlock(block: suspend () -> Unit) = ioScope.launch {
        try {
            block()
        } catch (e: Exception) {
            // Exceptions thrown by the block are ignored.
        }
    }
}
