/*
 * Dagger factory for SplashViewModel: each get pulls a repository from its provider and builds a
 * new view model through newInstance, which callers can also use directly with a repository in
 * hand.
 */
package selvalix.common.ui.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import selvalix.common.data.repository.Repository;

/**
 * Builds SplashViewModel from a repository.
 */
public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<Repository> repositoryProvider;

  public SplashViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // No caching: every call builds a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static SplashViewModel_Factory create(Provider<Repository> repositoryProvider) {
    return new SplashViewModel_Factory(repositoryProvider);
  }

  public static SplashViewModel newInstance(Repository repository) {
    return new SplashViewModel(repository);
  }
}
