/*
 * Dagger members injector that fills the application's androidInjector field. injectMembers asks
 * the provider for a value on every call and hands it to the static injectAndroidInjector, which
 * writes the field directly and can also be called with an injector obtained some other way.
 */
package selvalix.farmfreegoogleplay;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Sets the Android injector on the application.
 */
public final class FarmFreeGooglePlayApplication_MembersInjector implements MembersInjector<FarmFreeGooglePlayApplication> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  public FarmFreeGooglePlayApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  public static MembersInjector<FarmFreeGooglePlayApplication> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    return new FarmFreeGooglePlayApplication_MembersInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(FarmFreeGooglePlayApplication instance) {
    injectAndroidInjector(instance, androidInjectorProvider.get());
  }

  /**
   * The field is written without a null check, so whatever the caller passes, null included, is
   * stored as given.
   */
  public static void injectAndroidInjector(FarmFreeGooglePlayApplication instance,
      DispatchingAndroidInjector<Object> androidInjector) {
    instance.androidInjector = androidInjector;
  }
}
