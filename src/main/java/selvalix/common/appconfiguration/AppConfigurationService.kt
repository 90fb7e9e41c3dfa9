/*
 * Injected service that holds the configuration API, the debug runtime settings and the store
 * configuration, and declares a maintenance-status stream.
 */
package selvalix.common.appconfiguration

import io.reactivex.Observable
import javax.inject.Inject
import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.data.remote.AppConfigurationApi
import selvalix.common.data.remote.AppConfigurationResponse.ProjectConfiguration.AppConfiguration.MaintenanceStatus
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings

/**
 * Only the store configuration is public, so callers can read which store this build targets.
 */
class AppConfigurationService @Inject constructor(
    private val appConfigurationApi: AppConfigurationApi,
    private val debugRuntimeSettings: DebugRuntimeSettings,
    val amazonFireOrGooglePlayConfig: AmazonFireOrGooglePlayConfig,
) {
    val maintenanceStatus: Observable<MaintenanceStatus>
        get() = TODO("Not implemetned. JK")
}
