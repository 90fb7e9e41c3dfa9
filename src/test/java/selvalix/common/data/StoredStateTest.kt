/*
 * Checks what the app keeps across restarts: the AppInstance state loaded through AppModule, the
 * JSON form JsonEncoderAndDecoder gives Identity states, and DebugRuntimeSettings' fallback for an
 * unknown stored server environment. Each startAppInstance call builds a fresh instance from
 * storage, so asserting across calls shows what a restart would see.
 */
package selvalix.common.data

import android.content.Context

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import selvalix.common.data.appinstance.AppInstance
import selvalix.common.data.identity.Identity
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.di.module.AppModule
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

@RunWith(RobolectricTestRunner::class)
class StoredStateTest {

    private val app = RuntimeEnvironment.getApplication()

    /** What each start of the app does: the graph's module loads the app instance from its storage. */
    private fun startAppInstance() = AppModule(app).run { provideAppInstance(provideAppInstanceStorage(app)) }

    @Test
    fun theAppInstanceIdSurvivesARestartUntilItsStateIsDeleted() {
        // Nothing stored reads as FirstRun.
        assertEquals(AppInstance.State.FirstRun(), startAppInstance().state)
        val created = startAppInstance().createNewAppInstance()
        assertEquals(created, startAppInstance().state)
        // Each create yields a different state, which is not derived from what is stored.
        assertNotEquals(created, startAppInstance().createNewAppInstance())

        // Once deleted, the next start is a first run again.
        startAppInstance().deleteState()
        assertEquals(AppInstance.State.FirstRun(), startAppInstance().state)
    }

    @Test
    fun statesAreStoredUnderTheirClassNameAndAnythingElseIsRejectedOrFallsBack() {
        // The nested classes of Identity.State are the allowed types; the JSON's single outer key
        // names which one.
        val json = JsonEncoderAndDecoder<Identity.State>(Identity.State::class.java.declaredClasses)
        assertEquals("{\"HasAnonymousSession\":{\"session\":\"s\"}}", json.toJsonString(Identity.State.HasAnonymousSession("s")))
        // Unknown body fields do not fail decoding: "id" is dropped and the default
        // InitialStateWithoutToken comes back.
        assertEquals(Identity.State.InitialStateWithoutToken(), json.fromJsonString("{\"InitialStateWithoutToken\":{\"id\":0}}"))
        // Rejected in turn: an unknown class name, no key, two keys, and a body that is not an
        // object.
        listOf("{\"Gone\":{}}", "{}", "{\"InitialStateWithoutToken\":{},\"HasAnonymousSession\":{}}", "{\"HasAnonymousSession\":1}")
            .forEach { assertThrows(it, Exception::class.java) { json.fromJsonString(it) } }

        // a stored server environment that is no longer a constant gives the build's own
        app.getSharedPreferences("80957eef-412a-4a11-a04f-d2cb577c96ec", Context.MODE_PRIVATE).edit()
            .putString("KEY__SERVER_ENV", "STAGING").commit()
        assertEquals(ServerEnv.CURRENT_SERVER_ENV, DebugRuntimeSettings(app).serverEnv)
    }
}
