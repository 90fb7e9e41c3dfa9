/*
 * Creates UserRepository objects for Dagger by combining a Context with a UserSourceApi, each
 * taken from its provider at get() time. create and the constructor only store the providers, and
 * newInstance is the plain constructor call that get() uses.
 */
package selvalix.common.debug.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<Context> contextProvider;
  private final Provider<UserSourceApi> userSourceProvider;

  public UserRepository_Factory(Provider<Context> contextProvider,
      Provider<UserSourceApi> userSourceProvider) {
    this.contextProvider = contextProvider;
    this.userSourceProvider = userSourceProvider;
  }

  @Override
  public UserRepository get() {
    // The Context is resolved before the user source because Java evaluates arguments left to
    // right.
    return newInstance(contextProvider.get(), userSourceProvider.get());
  }

  public static UserRepository_Factory create(Provider<Context> contextProvider,
      Provider<UserSourceApi> userSourceProvider) {
    return new UserRepository_Factory(contextProvider, userSourceProvider);
  }

  public static UserRepository newInstance(Context context, UserSourceApi userSource) {
    return new UserRepository(context, userSource);
  }
}
