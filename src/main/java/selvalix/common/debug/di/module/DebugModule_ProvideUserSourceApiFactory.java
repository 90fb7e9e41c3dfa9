/*
 * Exposes DebugModule's provideUserSourceApi to Dagger as a Factory, feeding it the OkHttpClient
 * taken from the stored provider. Work happens only in get(): the client is resolved, then the
 * static helper calls the module with it.
 */
package selvalix.common.debug.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import selvalix.common.debug.repository.UserSourceApi;

public final class DebugModule_ProvideUserSourceApiFactory implements Factory<UserSourceApi> {
  private final DebugModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;

  public DebugModule_ProvideUserSourceApiFactory(DebugModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public UserSourceApi get() {
    return provideUserSourceApi(module, okHttpClientProvider.get());
  }

  public static DebugModule_ProvideUserSourceApiFactory create(DebugModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new DebugModule_ProvideUserSourceApiFactory(module, okHttpClientProvider);
  }

  public static UserSourceApi provideUserSourceApi(DebugModule instance,
      OkHttpClient okHttpClient) {
    // A null result from the module is rejected here with a NullPointerException and the quoted
    // message, instead of being returned.
    return Preconditions.checkNotNull(instance.provideUserSourceApi(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
