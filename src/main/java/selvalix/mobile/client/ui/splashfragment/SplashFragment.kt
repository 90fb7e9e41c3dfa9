/*
 * Fragment that receives a GeneralViewModelFactory through Dagger Android injection in onAttach,
 * then uses it in onCreate to obtain a SplashViewModel scoped to the fragment.
 */
package selvalix.mobile.client.ui.splashfragment

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import selvalix.common.ui.viewmodel.GeneralViewModelFactory
import selvalix.common.ui.viewmodel.SplashViewModel

class SplashFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: GeneralViewModelFactory

    lateinit var viewModel: SplashViewModel

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so the factory exists before onCreate reads it.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading viewModelFactory here relies on onAttach having run first. ViewModelProviders
        // keeps the view model in the fragment's store, so after a configuration change the same
        // SplashViewModel comes back.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SplashViewModel::class.java)
    }
}
