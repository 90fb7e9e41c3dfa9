/*
 * Adapts NetworkModule's provideIdentity method into a Dagger Factory: an IdentityStorage is
 * pulled from its provider on each get() and handed, with the stored module, to the static helper
 * that calls the module.
 */
package selvalix.common.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import selvalix.common.data.identity.Identity;
import selvalix.common.data.identity.IdentityStorage;

public final class NetworkModule_ProvideIdentityFactory implements Factory<Identity> {
  private final NetworkModule module;
  private final Provider<IdentityStorage> identityStorageProvider;

  public NetworkModule_ProvideIdentityFactory(NetworkModule module,
      Provider<IdentityStorage> identityStorageProvider) {
    this.module = module;
    this.identityStorageProvider = identityStorageProvider;
  }

  @Override
  public Identity get() {
    return provideIdentity(module, identityStorageProvider.get());
  }

  public static NetworkModule_ProvideIdentityFactory create(NetworkModule module,
      Provider<IdentityStorage> identityStorageProvider) {
    return new NetworkModule_ProvideIdentityFactory(module, identityStorageProvider);
  }

  public static Identity provideIdentity(NetworkModule instance,
      IdentityStorage identityStorage) {
    // checkNotNull enforces the non-null contract: if provideIdentity returns null, a
    // NullPointerException with this message is thrown instead of a null Identity being returned.
    return Preconditions.checkNotNull(instance.provideIdentity(identityStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
