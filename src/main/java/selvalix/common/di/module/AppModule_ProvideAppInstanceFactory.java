/*
 * Wraps AppModule's provideAppInstance as a Dagger Factory that turns an AppInstanceStorage into
 * an AppInstance. get() pulls the storage from its provider and passes it, with the stored module,
 * to the static helper.
 */
package selvalix.common.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import selvalix.common.data.appinstance.AppInstance;
import selvalix.common.data.appinstance.AppInstanceStorage;

public final class AppModule_ProvideAppInstanceFactory implements Factory<AppInstance> {
  private final AppModule module;
  private final Provider<AppInstanceStorage> appInstanceStorageProvider;

  public AppModule_ProvideAppInstanceFactory(AppModule module,
      Provider<AppInstanceStorage> appInstanceStorageProvider) {
    this.module = module;
    this.appInstanceStorageProvider = appInstanceStorageProvider;
  }

  @Override
  public AppInstance get() {
    return provideAppInstance(module, appInstanceStorageProvider.get());
  }

  public static AppModule_ProvideAppInstanceFactory create(AppModule module,
      Provider<AppInstanceStorage> appInstanceStorageProvider) {
    return new AppModule_ProvideAppInstanceFactory(module, appInstanceStorageProvider);
  }

  public static AppInstance provideAppInstance(AppModule instance,
      AppInstanceStorage appInstanceStorage) {
    // The module method is called on every get(); checkNotNull turns a null AppInstance into a
    // NullPointerException with this message, so callers can rely on a non-null value.
    return Preconditions.checkNotNull(instance.provideAppInstance(appInstanceStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
