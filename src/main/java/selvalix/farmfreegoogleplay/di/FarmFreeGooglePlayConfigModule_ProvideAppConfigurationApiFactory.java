/*
 * Dagger factory that exposes the config module's AppConfigurationApi provides method. get passes
 * the stored module to the static provideAppConfigurationApi, which calls the module anew on each
 * request.
 */
package selvalix.farmfreegoogleplay.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import selvalix.common.data.remote.AppConfigurationApi;

/**
 * Adapts the config module provides method for the configuration API.
 */
public final class FarmFreeGooglePlayConfigModule_ProvideAppConfigurationApiFactory implements Factory<AppConfigurationApi> {
  private final FarmFreeGooglePlayConfigModule module;

  public FarmFreeGooglePlayConfigModule_ProvideAppConfigurationApiFactory(
      FarmFreeGooglePlayConfigModule module) {
    this.module = module;
  }

  @Override
  public AppConfigurationApi get() {
    return provideAppConfigurationApi(module);
  }

  public static FarmFreeGooglePlayConfigModule_ProvideAppConfigurationApiFactory create(
      FarmFreeGooglePlayConfigModule module) {
    return new FarmFreeGooglePlayConfigModule_ProvideAppConfigurationApiFactory(module);
  }

  public static AppConfigurationApi provideAppConfigurationApi(
      FarmFreeGooglePlayConfigModule instance) {
    // A null from the module fails here with a NullPointerException and this message instead of
    // being handed on to the object that depends on it.
    return Preconditions.checkNotNull(instance.provideAppConfigurationApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
