/*
 * Builds SignInViewModel objects from providers of the repository, a user repository and debug
 * runtime settings. Providers are stored at construction and resolved only inside get, which hands
 * the three values to newInstance in that order.
 */
package selvalix.common.ui.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import selvalix.common.data.repository.Repository;
import selvalix.common.debug.repository.UserRepository;
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings;

public final class SignInViewModel_Factory implements Factory<SignInViewModel> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider;

  public SignInViewModel_Factory(Provider<Repository> repositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.debugRuntimeSettingsProvider = debugRuntimeSettingsProvider;
  }

  @Override
  public SignInViewModel get() {
    // Each call resolves every provider again and produces a separate SignInViewModel.
    return newInstance(repositoryProvider.get(), userRepositoryProvider.get(), debugRuntimeSettingsProvider.get());
  }

  /**
   * Creates a factory around the given providers; calling it resolves nothing.
   */
  public static SignInViewModel_Factory create(Provider<Repository> repositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider) {
    return new SignInViewModel_Factory(repositoryProvider, userRepositoryProvider, debugRuntimeSettingsProvider);
  }

  /**
   * Builds the view model straight from resolved dependencies, keeping the repository, user
   * repository, settings order for the constructor.
   */
  public static SignInViewModel newInstance(Repository repository,
      UserRepository userRepository, DebugRuntimeSettings debugRuntimeSettings) {
    return new SignInViewModel(repository, userRepository, debugRuntimeSettings);
  }
}
