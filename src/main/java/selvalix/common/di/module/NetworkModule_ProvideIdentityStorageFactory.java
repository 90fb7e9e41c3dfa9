/*
 * Exposes NetworkModule's provideIdentityStorage to Dagger, building an IdentityStorage from a
 * Context. Only references are kept at construction; the Context is resolved and the module method
 * invoked when get() runs.
 */
package selvalix.common.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import selvalix.common.data.identity.IdentityStorage;

public final class NetworkModule_ProvideIdentityStorageFactory implements Factory<IdentityStorage> {
  private final NetworkModule module;
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideIdentityStorageFactory(NetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IdentityStorage get() {
    return provideIdentityStorage(module, contextProvider.get());
  }

  public static NetworkModule_ProvideIdentityStorageFactory create(NetworkModule module,
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideIdentityStorageFactory(module, contextProvider);
  }

  public static IdentityStorage provideIdentityStorage(NetworkModule instance,
      Context context) {
    // A null storage from the module is turned into a NullPointerException carrying this message,
    // so the result is never null.
    return Preconditions.checkNotNull(instance.provideIdentityStorage(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
