/*
 * Exposes AppModule's provideAppInstanceStorage to Dagger, producing the AppInstanceStorage from a
 * Context. The module and the Context provider are kept from construction; get() resolves the
 * Context and calls the static helper.
 */
package selvalix.common.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import selvalix.common.data.appinstance.AppInstanceStorage;

public final class AppModule_ProvideAppInstanceStorageFactory implements Factory<AppInstanceStorage> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideAppInstanceStorageFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppInstanceStorage get() {
    return provideAppInstanceStorage(module, contextProvider.get());
  }

  public static AppModule_ProvideAppInstanceStorageFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideAppInstanceStorageFactory(module, contextProvider);
  }

  public static AppInstanceStorage provideAppInstanceStorage(AppModule instance,
      Context context) {
    // Any null from the module stops here as a NullPointerException with the given message rather
    // than reaching a consumer.
    return Preconditions.checkNotNull(instance.provideAppInstanceStorage(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
