/*
 * Adapts DebugModule's provideDebugRuntimeSettings method to Dagger's Factory interface. It holds
 * the module instance plus a Context provider; get() resolves the Context and delegates to the
 * static helper, which invokes the module method.
 */
package selvalix.common.debug.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import selvalix.common.debug.runtimesettings.DebugRuntimeSettings;

public final class DebugModule_ProvideDebugRuntimeSettingsFactory implements Factory<DebugRuntimeSettings> {
  private final DebugModule module;
  private final Provider<Context> contextProvider;

  public DebugModule_ProvideDebugRuntimeSettingsFactory(DebugModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DebugRuntimeSettings get() {
    return provideDebugRuntimeSettings(module, contextProvider.get());
  }

  public static DebugModule_ProvideDebugRuntimeSettingsFactory create(DebugModule module, Provider<Context> contextProvider) {
    return new DebugModule_ProvideDebugRuntimeSettingsFactory(module, contextProvider);
  }

  public static DebugRuntimeSettings provideDebugRuntimeSettings(DebugModule instance, Context context) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message if the module
    // returns null, so consumers never receive a null settings object.
    return Preconditions.checkNotNull(instance.provideDebugRuntimeSettings(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
