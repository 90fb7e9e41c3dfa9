/*
 * Builds HomeViewModel objects from repository, identity and debug runtime settings providers. The
 * constructor and create only store the providers; nothing is resolved until get, which pulls one
 * value from each provider and passes them to newInstance in repository, identity, settings order.
 */
package selvalix.common.ui.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import selvalix.common.data.identity.Identity;
import selvalix.common.data.repository.Repository;
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<Identity> identityProvider;

  private final Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider;

  public HomeViewModel_Factory(Provider<Repository> repositoryProvider,
      Provider<Identity> identityProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.identityProvider = identityProvider;
    this.debugRuntimeSettingsProvider = debugRuntimeSettingsProvider;
  }

  @Override
  public HomeViewModel get() {
    // A new HomeViewModel results from each call, with each provider queried again.
    return newInstance(repositoryProvider.get(), identityProvider.get(), debugRuntimeSettingsProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Repository> repositoryProvider,
      Provider<Identity> identityProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider) {
    return new HomeViewModel_Factory(repositoryProvider, identityProvider, debugRuntimeSettingsProvider);
  }

  /**
   * Constructs the view model directly from already resolved dependencies; the argument order must
   * match HomeViewModel's constructor.
   */
  public static HomeViewModel newInstance(Repository repository, Identity identity,
      DebugRuntimeSettings debugRuntimeSettings) {
    return new HomeViewModel(repository, identity, debugRuntimeSettings);
  }
}
