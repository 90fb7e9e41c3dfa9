/*
 * Holds the QA helper UI flag and server environment in memory, loading both from
 * RuntimeSettingsStorage at construction and writing through on each setter.
 */
package selvalix.common.debug.runtimesettings

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

@Singleton
class DebugRuntimeSettings @Inject constructor(
    val context: Context
) {
    private var storage = RuntimeSettingsStorage(context)
    var showQaHelperUi: Boolean = storage.loadFlag__showQaHelperUi()
    /**
     * Falls back to ServerEnv.CURRENT_SERVER_ENV when nothing is stored or the stored name no
     * longer parses.
     */
    var serverEnv: ServerEnv = storage.loadServerEnvOrReturnNull() ?: ServerEnv.CURRENT_SERVER_ENV

    fun setServerEnvOverride(serverEnv: ServerEnv) {
        this.serverEnv = serverEnv
        storage.save(serverEnv)
    }

    fun setFlag__showQaHelperUi(showQaHelperUi: Boolean) {
        this.showQaHelperUi = showQaHelperUi
        storage.saveFlag__showQaHelperUi(showQaHelperUi)
    }
}
