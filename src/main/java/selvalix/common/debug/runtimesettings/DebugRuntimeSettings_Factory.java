/*
 * Builds DebugRuntimeSettings for Dagger from a Context provider alone. get() resolves the Context
 * each time and passes it to newInstance, which calls the constructor, so repeated calls return
 * separate settings objects rather than a shared one.
 */
package selvalix.common.debug.runtimesettings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DebugRuntimeSettings_Factory implements Factory<DebugRuntimeSettings> {
  private final Provider<Context> contextProvider;

  public DebugRuntimeSettings_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DebugRuntimeSettings get() {
    return newInstance(contextProvider.get());
  }

  public static DebugRuntimeSettings_Factory create(Provider<Context> contextProvider) {
    return new DebugRuntimeSettings_Factory(contextProvider);
  }

  public static DebugRuntimeSettings newInstance(Context context) {
    return new DebugRuntimeSettings(context);
  }
}
