/*
 * Fills the view model factory field of a SignInFragment. The provider given to the constructor or
 * create is kept, and each injectMembers call takes a value from it and writes the field through
 * the static setter, which callers may also use directly.
 */
package selvalix.mobile.client.ui.signinfragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import selvalix.common.ui.viewmodel.GeneralViewModelFactory;

public final class SignInFragment_MembersInjector implements MembersInjector<SignInFragment> {
  private final Provider<GeneralViewModelFactory> viewModelFactoryProvider;

  public SignInFragment_MembersInjector(
      Provider<GeneralViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SignInFragment> create(
      Provider<GeneralViewModelFactory> viewModelFactoryProvider) {
    return new SignInFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SignInFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(SignInFragment instance,
      GeneralViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
