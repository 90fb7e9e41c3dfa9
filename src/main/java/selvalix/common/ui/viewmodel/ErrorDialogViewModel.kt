/*
 * Lets a lifecycle owner observe error-dialog details through a null-rejecting live value, and
 * disposes its Rx subscription container when the ViewModel is cleared.
 */
package selvalix.common.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues

class ErrorDialogViewModel @Inject constructor() : ViewModel() {

    private var disposables: CompositeDisposable = CompositeDisposable()
    private val dialogDetails = LiveDataDisallowingNullValues<ErrorDialogDetails>()
    fun listenToErrorDialogDetails(owner: LifecycleOwner, onDialogDetails: (ErrorDialogDetails) -> Unit) {
        dialogDetails.observe(owner, { onDialogDetails(it) }, "errorDialog/listenToErrorDialogDetails")
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing releases every subscription added so far; once disposed, a CompositeDisposable
        // disposes anything added later right away.
        disposables.dispose()
    }
}
