/*
 * Builds MainActivityViewModel objects from seven providers: application context, repository,
 * identity, app instance, Amazon Fire or Google Play configuration, debug runtime settings and the
 * app configuration service. The constructor and create only store the providers; get resolves
 * each one and forwards the values to newInstance, which calls the view model constructor in the
 * same positional order.
 */
package selvalix.common.ui.viewmodel;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import selvalix.common.AmazonFireOrGooglePlayConfig;
import selvalix.common.appconfiguration.AppConfigurationService;
import selvalix.common.data.appinstance.AppInstance;
import selvalix.common.data.identity.Identity;
import selvalix.common.data.repository.Repository;
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings;

public final class MainActivityViewModel_Factory implements Factory<MainActivityViewModel> {
  /**
   * Supplies the Context passed on as appContext, the first constructor argument.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<Repository> repositoryProvider;

  private final Provider<Identity> identityProvider;

  private final Provider<AppInstance> appInstanceProvider;

  private final Provider<AmazonFireOrGooglePlayConfig> amazonFireOrGooglePlayConfigProvider;

  private final Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider;

  /**
   * Provides the AppConfigurationService passed as the seventh and last constructor argument.
   */
  private final Provider<AppConfigurationService> projectConfigurationServiceProvider;

  public MainActivityViewModel_Factory(Provider<Context> appContextProvider,
      Provider<Repository> repositoryProvider, Provider<Identity> identityProvider,
      Provider<AppInstance> appInstanceProvider,
      Provider<AmazonFireOrGooglePlayConfig> amazonFireOrGooglePlayConfigProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider,
      Provider<AppConfigurationService> projectConfigurationServiceProvider) {
    this.appContextProvider = appContextProvider;
    this.repositoryProvider = repositoryProvider;
    this.identityProvider = identityProvider;
    this.appInstanceProvider = appInstanceProvider;
    this.amazonFireOrGooglePlayConfigProvider = amazonFireOrGooglePlayConfigProvider;
    this.debugRuntimeSettingsProvider = debugRuntimeSettingsProvider;
    this.projectConfigurationServiceProvider = projectConfigurationServiceProvider;
  }

  @Override
  public MainActivityViewModel get() {
    // Every call resolves all seven providers, left to right, and returns a new view model; adding
    // a dependency means extending the fields, constructor, create, this call and newInstance
    // together.
    return newInstance(appContextProvider.get(), repositoryProvider.get(), identityProvider.get(), appInstanceProvider.get(), amazonFireOrGooglePlayConfigProvider.get(), debugRuntimeSettingsProvider.get(), projectConfigurationServiceProvider.get());
  }

  /**
   * Static entry point that wraps the providers without resolving any of them.
   */
  public static MainActivityViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<Repository> repositoryProvider, Provider<Identity> identityProvider,
      Provider<AppInstance> appInstanceProvider,
      Provider<AmazonFireOrGooglePlayConfig> amazonFireOrGooglePlayConfigProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider,
      Provider<AppConfigurationService> projectConfigurationServiceProvider) {
    return new MainActivityViewModel_Factory(appContextProvider, repositoryProvider, identityProvider, appInstanceProvider, amazonFireOrGooglePlayConfigProvider, debugRuntimeSettingsProvider, projectConfigurationServiceProvider);
  }

  /**
   * Lets callers holding concrete dependencies build the view model directly; its parameter order
   * mirrors get and the constructor.
   */
  public static MainActivityViewModel newInstance(Context appContext, Repository repository,
      Identity identity, AppInstance appInstance,
      AmazonFireOrGooglePlayConfig amazonFireOrGooglePlayConfig,
      DebugRuntimeSettings debugRuntimeSettings,
      AppConfigurationService projectConfigurationService) {
    return new MainActivityViewModel(appContext, repository, identity, appInstance, amazonFireOrGooglePlayConfig, debugRuntimeSettings, projectConfigurationService);
  }
}
