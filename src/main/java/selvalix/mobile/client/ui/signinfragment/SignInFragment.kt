/*
 * Sign-in screen fragment, built through newInstance, which stores an optional prefilled email and
 * password in the argument bundle under private keys. onAttach injects the view model factory, and
 * onCreate uses that factory to get a SignInViewModel scoped to this fragment. onCreate then
 * registers an identity listener and a pair of login callbacks. onCreateView reads the prefilled
 * values back from the arguments but returns no view, and each onResume asks the view model for
 * the picked user and clears it.
 */
package selvalix.mobile.client.ui.signinfragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import selvalix.common.data.repository.EmailAndPassword
import selvalix.common.ui.viewmodel.GeneralViewModelFactory
import selvalix.common.ui.viewmodel.SignInViewModel

class SignInFragment : Fragment() {

    companion object {
        private const val ARGUMENT_EMAIL    = "signinfragment.argument.email"
        private const val ARGUMENT_PASSWORD = "signinfragment.argument.password"

        /**
         * With a null argument both keys are still stored with null values, so the getters later
         * return null.
         */
        fun newInstance(prefilledEmailAndPassword: EmailAndPassword?): SignInFragment {
            val fragment = SignInFragment()
            val arguments = Bundle().apply {
                putEmailAndPasswordArguments(this, prefilledEmailAndPassword)
            }
            fragment.arguments = arguments
            return fragment
        }

        private fun putEmailAndPasswordArguments(bundle: Bundle, emailAndPassword: EmailAndPassword?) {
            bundle.apply {
                putString(ARGUMENT_EMAIL, emailAndPassword?.email)
                putString(ARGUMENT_PASSWORD, emailAndPassword?.password)
            }
        }

        private fun getEmailArgument(bundle: Bundle): String? {
            return bundle.getString(ARGUMENT_EMAIL)
        }

        private fun getPasswordArgument(bundle: Bundle): String? {
            return bundle.getString(ARGUMENT_PASSWORD)
        }
    }

    @Inject
    lateinit var viewModelFactory: GeneralViewModelFactory

    private lateinit var viewModel: SignInViewModel

    // intermediate storage for an incomplete sign in
    private var pendingLogin: EmailAndPassword? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModelFactory must already be set here; onAttach injects it, and onAttach runs before
        // onCreate.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SignInViewModel::class.java)
        viewModel.listenToIdentity(this) { identityState ->

        }
        // The first callback receives the login data and logs it, tagged with the class name held
        // in SignInFragmentKt; the second receives the failure's exception.
        viewModel.connectLoginCallbacks(
                this,
                {data ->
                    Log.i(signInFragment.java.simpleName, "connectLoginCallback: data: [$data].")
                },
                {exception ->
                    pendingLogin?.let {
                    }
                }
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        initializeListeners()
        // Either value is null when no arguments were set or when the stored value was null.
        val email = arguments?.let { getEmailArgument(it) }
        val password = arguments?.let { getPasswordArgument(it) }
        // Returning null gives the fragment no view of its own.
        return null
    }

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach so the factory is ready before onCreate reads it.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the picked user is fetched and cleared each time the fragment
        // comes back to the foreground.
        viewModel.getPickedUserAndClearIt()
    }

    private fun closeThisFragment() {

    }
    private fun initializeListeners() {
    }

    private fun onNextButtonClicked() {
    }
}
