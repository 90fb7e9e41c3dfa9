/*
 * Builds AppConfigurationService objects for Dagger from three injected providers: an API client,
 * debug runtime settings and an AmazonFireOrGooglePlayConfig. The constructor and the static
 * create method only keep the providers, and nothing is resolved until get() runs. Each get()
 * pulls one value from every provider and hands them to newInstance, which calls the service
 * constructor directly, so every call yields a new service.
 */
package selvalix.common.appconfiguration;

import dagger.internal.Factory;

import javax.inject.Provider;

import selvalix.common.AmazonFireOrGooglePlayConfig;
import selvalix.common.data.remote.AppConfigurationApi;
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings;

public final class AppConfigurationService_Factory implements Factory<AppConfigurationService> {
  private final Provider<AppConfigurationApi> appConfigurationApiProvider;

  private final Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider;

  private final Provider<AmazonFireOrGooglePlayConfig>
      amazonFireOrGooglePlayConfigProvider;

  public AppConfigurationService_Factory(
      Provider<AppConfigurationApi> appConfigurationApiProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider,
      Provider<AmazonFireOrGooglePlayConfig> amazonFireOrGooglePlayConfigProvider) {
    this.appConfigurationApiProvider = appConfigurationApiProvider;
    this.debugRuntimeSettingsProvider = debugRuntimeSettingsProvider;
    this.amazonFireOrGooglePlayConfigProvider = amazonFireOrGooglePlayConfigProvider;
  }

  @Override
  public AppConfigurationService get() {
    return newInstance(
        appConfigurationApiProvider.get(),
        debugRuntimeSettingsProvider.get(),
        amazonFireOrGooglePlayConfigProvider.get());
  }

  public static AppConfigurationService_Factory create(
      Provider<AppConfigurationApi> appConfigurationApiProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider,
      Provider<AmazonFireOrGooglePlayConfig> amazonFireOrGooglePlayConfigProvider) {
    return new AppConfigurationService_Factory(
        appConfigurationApiProvider, debugRuntimeSettingsProvider, amazonFireOrGooglePlayConfigProvider);
  }

  /**
   * Static so that callers already holding the dependencies can build the service without a
   * factory or providers.
   */
  public static AppConfigurationService newInstance(
      AppConfigurationApi appConfigurationApi,
      DebugRuntimeSettings debugRuntimeSettings,
      AmazonFireOrGooglePlayConfig amazonFireOrGooglePlayConfig) {
    return new AppConfigurationService(
        appConfigurationApi, debugRuntimeSettings, amazonFireOrGooglePlayConfig);
  }
}
