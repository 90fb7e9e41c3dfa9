/*
 * Supplies splash-screen choices: a solid background colour picked at random from the enum on each
 * call, and a 4K flag that always reads false.
 */
package selvalix.common.ui.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import selvalix.common.data.repository.Repository

class SplashViewModel @Inject constructor(
    val repository: Repository,
) : ViewModel() {

    var disposables = CompositeDisposable()

    /**
     * The index range runs from 0 to size minus one, which is 0..3 for the four colours.
     */
    fun whichColor(): SplashScreenSolidColorBackground =
        SplashScreenSolidColorBackground.values()[(0 until SplashScreenSolidColorBackground.values().size).random()]

    val isDevice4K: Boolean get() = false

    enum class SplashScreenSolidColorBackground {
        YELLOW, BLACK, RED, BLUE
    }

}
