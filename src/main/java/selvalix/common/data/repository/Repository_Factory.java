/*
 * Supplies Repository instances for Dagger from providers of an Android Context, an Identity and
 * an OkHttpClient. The providers are stored at construction and only read in get(), which resolves
 * all three on every call and passes them to newInstance.
 */
package selvalix.common.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import selvalix.common.data.identity.Identity;

public final class Repository_Factory implements Factory<Repository> {
  private final Provider<Context> contextProvider;
  private final Provider<Identity> identityProvider;
  private final Provider<OkHttpClient> okHttpClientProvider;

  public Repository_Factory(
      Provider<Context> contextProvider,
      Provider<Identity> identityProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.identityProvider = identityProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Repository get() {
    // Dependencies are fetched on each call, so each Repository receives whatever the providers
    // return at that moment.
    return newInstance(contextProvider.get(), identityProvider.get(), okHttpClientProvider.get());
  }

  public static Repository_Factory create(Provider<Context> contextProvider,
      Provider<Identity> identityProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new Repository_Factory(contextProvider, identityProvider, okHttpClientProvider);
  }

  public static Repository newInstance(Context context, Identity identity,
      OkHttpClient okHttpClient) {
    return new Repository(context, identity, okHttpClient);
  }
}
