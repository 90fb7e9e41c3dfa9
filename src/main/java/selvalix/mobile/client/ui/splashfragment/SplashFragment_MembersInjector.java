/*
 * Injects the view model factory into a SplashFragment. The constructor or create keeps one
 * provider, and injectMembers asks it for a value on every call and assigns it through the static
 * setter, which can also set the field with a value the caller already has.
 */
package selvalix.mobile.client.ui.splashfragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import selvalix.common.ui.viewmodel.GeneralViewModelFactory;

public final class SplashFragment_MembersInjector implements MembersInjector<SplashFragment> {
  private final Provider<GeneralViewModelFactory> viewModelFactoryProvider;

  public SplashFragment_MembersInjector(
      Provider<GeneralViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SplashFragment> create(
      Provider<GeneralViewModelFactory> viewModelFactoryProvider) {
    return new SplashFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SplashFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(SplashFragment instance,
      GeneralViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
