/*
 * Dagger factory that exposes the config module's store-configuration provides method as a
 * Factory. get passes the module captured at construction to the static
 * provideAmazonFireOrGooglePlayConfig. Nothing is cached here, so each get calls the module's
 * method again.
 */
package selvalix.farmfreegoogleplay.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import selvalix.common.AmazonFireOrGooglePlayConfig;

/**
 * Adapts the config module provides method for the store configuration.
 */
public final class FarmFreeGooglePlayConfigModule_ProvideAmazonFireOrGooglePlayConfigFactory implements Factory<AmazonFireOrGooglePlayConfig> {
  private final FarmFreeGooglePlayConfigModule module;

  public FarmFreeGooglePlayConfigModule_ProvideAmazonFireOrGooglePlayConfigFactory(
      FarmFreeGooglePlayConfigModule module) {
    this.module = module;
  }

  @Override
  public AmazonFireOrGooglePlayConfig get() {
    return provideAmazonFireOrGooglePlayConfig(module);
  }

  public static FarmFreeGooglePlayConfigModule_ProvideAmazonFireOrGooglePlayConfigFactory create(
      FarmFreeGooglePlayConfigModule module) {
    return new FarmFreeGooglePlayConfigModule_ProvideAmazonFireOrGooglePlayConfigFactory(module);
  }

  public static AmazonFireOrGooglePlayConfig provideAmazonFireOrGooglePlayConfig(
      FarmFreeGooglePlayConfigModule instance) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
    // module returns null, so callers of get never receive null.
    return Preconditions.checkNotNull(instance.provideAmazonFireOrGooglePlayConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
