/*
 * Declares an injectable ViewModel that takes no dependencies and has no state or behaviour of its
 * own.
 */
package selvalix.common.ui.viewmodel

import androidx.lifecycle.ViewModel
import javax.inject.Inject

class ErrorWhichLocksAppViewModel @Inject constructor() : ViewModel() {

}
