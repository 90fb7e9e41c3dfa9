/*
 * Builds AppInfoViewModel objects from four providers: debug runtime settings, identity,
 * repository and the Amazon Fire or Google Play configuration. create wraps the providers in a
 * factory, and get asks each provider for a value and hands the values to newInstance, which calls
 * the constructor in that fixed argument order.
 */
package selvalix.common.ui.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import selvalix.common.AmazonFireOrGooglePlayConfig;
import selvalix.common.data.identity.Identity;
import selvalix.common.data.repository.Repository;
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings;

public final class AppInfoViewModel_Factory implements Factory<AppInfoViewModel> {
  private final Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider;

  private final Provider<Identity> identityProvider;

  private final Provider<Repository> repositoryProvider;

  private final Provider<AmazonFireOrGooglePlayConfig> amazonFireOrGooglePlayConfigProvider;

  public AppInfoViewModel_Factory(Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider,
      Provider<Identity> identityProvider, Provider<Repository> repositoryProvider,
      Provider<AmazonFireOrGooglePlayConfig> amazonFireOrGooglePlayConfigProvider) {
    this.debugRuntimeSettingsProvider = debugRuntimeSettingsProvider;
    this.identityProvider = identityProvider;
    this.repositoryProvider = repositoryProvider;
    this.amazonFireOrGooglePlayConfigProvider = amazonFireOrGooglePlayConfigProvider;
  }

  @Override
  public AppInfoViewModel get() {
    // Each call queries all four providers again and returns a new view model; whether the
    // dependencies themselves are shared depends on how those providers are scoped.
    return newInstance(debugRuntimeSettingsProvider.get(), identityProvider.get(), repositoryProvider.get(), amazonFireOrGooglePlayConfigProvider.get());
  }

  /**
   * Static counterpart of the constructor; it stores the providers without calling them.
   */
  public static AppInfoViewModel_Factory create(
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider,
      Provider<Identity> identityProvider, Provider<Repository> repositoryProvider,
      Provider<AmazonFireOrGooglePlayConfig> amazonFireOrGooglePlayConfigProvider) {
    return new AppInfoViewModel_Factory(debugRuntimeSettingsProvider, identityProvider, repositoryProvider, amazonFireOrGooglePlayConfigProvider);
  }

  /**
   * Direct construction path for callers that already hold the dependencies, bypassing the
   * providers.
   */
  public static AppInfoViewModel newInstance(DebugRuntimeSettings debugRuntimeSettings,
      Identity identity, Repository repository,
      AmazonFireOrGooglePlayConfig amazonFireOrGooglePlayConfig) {
    return new AppInfoViewModel(debugRuntimeSettings, identity, repository, amazonFireOrGooglePlayConfig);
  }
}
