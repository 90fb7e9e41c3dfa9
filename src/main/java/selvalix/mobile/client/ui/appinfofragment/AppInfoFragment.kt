/*
 * Fragment that gets an AppInfoViewModel from an injected factory, follows its app info and shows
 * its toast messages, with no view of its own. A server environment change is confirmed in a
 * dialog, then passed to the view model before the process exits.
 */
package selvalix.mobile.client.ui.appinfofragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import kotlin.system.exitProcess

import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.viewmodel.AppInfoViewModel
import selvalix.common.ui.viewmodel.GeneralViewModelFactory
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

class AppInfoFragment : Fragment() {

    private lateinit var viewModel: AppInfoViewModel
    @Inject lateinit var viewModelFactory: GeneralViewModelFactory
    @Inject lateinit var debugRuntimeSettings: DebugRuntimeSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needs viewModelFactory, which onAttach injects before onCreate runs.
        viewModel = ViewModelProviders
            .of(this, viewModelFactory)
            .get(AppInfoViewModel::class.java)

        viewModel.followAppInfo(this) { }

        // Toasts only while an activity is attached; a detached fragment drops the message.
        viewModel.toast.observe(this, { message ->
            this.activity?.let{ activity -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
        }, "appInfo")
    }

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach so the lateinit fields are set before later
        // lifecycle callbacks use them.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Throws when the fragment is not attached to an activity; otherwise no view is returned.
        val activity = this.activity ?: throw Exception("activity was null")

        return null
    }

    private fun updateServerEnv(serverEnv: ServerEnv) {
        activity!!.let { activity ->
            if (serverEnv != debugRuntimeSettings.serverEnv) {
                AlertDialog.Builder(activity)
                    .setTitle("The app will now quit. This is required to clear all process data!\nJust restart the app using the app launcher icon.")
                    .setPositiveButton("OK!") { di, _ ->
                        di.dismiss()
                    }
                    .setOnDismissListener {
                        // Runs on any dismissal, including the OK button, so the new environment
                        // reaches the view model before exitProcess ends the app.
                        viewModel.doServerEnvChange(serverEnv)
                        exitProcess(0)
                    }
                    .create()
                    .show()
            }

        }
    }


    override fun onResume() {
        super.onResume()

    }


}
