package selvalix.mobile.client.ui

import android.os.Looper
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import selvalix.common.data.identity.Identity
import selvalix.common.data.identity.IdentityStorageInSharedPrefs
import selvalix.common.data.repository.EmailAndPassword
import selvalix.common.data.repository.validate
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.debug.runtimesettings.RuntimeSettingsStorage
import selvalix.common.di.module.NetworkModule
import selvalix.common.ui.viewmodel.AppInfoViewModel
import selvalix.common.ui.viewmodel.MainActivityViewModel
import selvalix.common.ui.viewmodel.SignInViewModel
import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment
import selvalix.mobile.client.ui.rootactivity.New_RootActivity
import selvalix.mobile.client.ui.signinfragment.SignInFragment
import selvalix.mobile.client.ui.splashfragment.SplashFragment
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

/** The shell's fragments, attached to the launcher activity as a host would attach them. */
@RunWith(RobolectricTestRunner::class)
class ShellFragmentsTest {

    private val activity = Robolectric.buildActivity(New_RootActivity::class.java).setup().get()

    private fun <F : Fragment> attach(fragment: F): F {
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        return fragment
    }

    @Test
    fun attachedFragmentsAreInjectedFromTheAppGraphAndGetTheirViewModelsFromItsFactory() {
        val appInfo = attach(AppInfoFragment())
        val signIn = attach(SignInFragment.newInstance(EmailAndPassword("qa", "pw")))
        val splash = attach(SplashFragment())
        listOf(appInfo, signIn, splash).forEach { assertTrue(it.isResumed) }
        assertSame(appInfo.viewModelFactory, signIn.viewModelFactory)
        assertSame(appInfo.viewModelFactory, splash.viewModelFactory)

        val appInfoViewModel = ViewModelProviders.of(appInfo).get(AppInfoViewModel::class.java)
        assertSame(appInfo.debugRuntimeSettings, appInfoViewModel.debugRuntimeSettings)
        assertSame(appInfoViewModel.repository, splash.viewModel.repository)
        appInfoViewModel.purchaseLegacySku()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Purchase started for sku:\n'legacySku'", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anIdentityListenerHearsTheCurrentStateAndEachChange() {
        val viewModel = ViewModelProviders.of(activity, attach(AppInfoFragment()).viewModelFactory).get(MainActivityViewModel::class.java)
        val heard = mutableListOf<Identity.State>()
        viewModel.listenToIdentity(activity) { heard += it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(viewModel.getCurrentIdentityState()), heard)
        viewModel.logOut()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Identity.State.InitialStateWithoutToken(), heard.last())
        assertEquals(2, heard.size)
    }

    @Test
    fun validationNamesTheFirstFieldAtFault() {
        assertEquals("EmailAddressInvalid", EmailAndPassword("qa", "").validate()!!.message)
        assertEquals("PasswordIsEmpty", EmailAndPassword("qa@example.com", "").validate()!!.message)
        assertNull(EmailAndPassword("qa@example.com", "Abcdefg1").validate())
    }

    @Test
    fun theQaComboTurnsOnTheStoredDebugUiAndTheDialogFinishesTheActivity() {
        val viewModel = ViewModelProviders.of(attach(SignInFragment.newInstance(null))).get(SignInViewModel::class.java)
        viewModel.logInAs(EmailAndPassword("aaabbb", "cccddD"), activity)
        viewModel.logInAs(EmailAndPassword("aaabbbb", "cccddd"), activity)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(DebugRuntimeSettings(activity.applicationContext).showQaHelperUi)

        viewModel.logInAs(EmailAndPassword("aaabbb", "cccddd"), activity)
        assertTrue(attach(AppInfoFragment()).debugRuntimeSettings.showQaHelperUi)
        assertTrue(DebugRuntimeSettings(activity.applicationContext).showQaHelperUi) // what the next start reads
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Debug UI enabled."))
        assertFalse(activity.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aServerEnvChangeStoresTheOverrideAndClearsTheStoredSession() {
        val storage = IdentityStorageInSharedPrefs(activity.applicationContext)
        storage.save(Identity.State.HasAnonymousSession("session-of-an-earlier-run"))
        val viewModel = ViewModelProviders.of(attach(AppInfoFragment())).get(AppInfoViewModel::class.java)
        assertEquals("session-of-an-earlier-run", viewModel.identity.getCurrentUserId())
        assertNull(RuntimeSettingsStorage(activity.applicationContext).loadServerEnvOrReturnNull())

        viewModel.doServerEnvChange(ServerEnv.PRODUCTION)
        assertNull(viewModel.identity.getCurrentUserId())
        assertEquals(ServerEnv.PRODUCTION, RuntimeSettingsStorage(activity.applicationContext).loadServerEnvOrReturnNull())
        assertEquals(Identity.State.InitialStateWithoutToken(), NetworkModule().provideIdentity(storage).state)
    }
}
