/*
 * Fills two fields of an AppInfoFragment from providers held since construction. injectMembers
 * asks each provider for a value and passes it to a static setter that writes the field directly.
 * The setters can also be called on their own with a value already at hand.
 */
package selvalix.mobile.client.ui.appinfofragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import selvalix.common.debug.runtimesettings.DebugRuntimeSettings;
import selvalix.common.ui.viewmodel.GeneralViewModelFactory;

public final class AppInfoFragment_MembersInjector implements MembersInjector<AppInfoFragment> {
  private final Provider<GeneralViewModelFactory> viewModelFactoryProvider;

  private final Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider;

  public AppInfoFragment_MembersInjector(
      Provider<GeneralViewModelFactory> viewModelFactoryProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.debugRuntimeSettingsProvider = debugRuntimeSettingsProvider;
  }

  public static MembersInjector<AppInfoFragment> create(
      Provider<GeneralViewModelFactory> viewModelFactoryProvider,
      Provider<DebugRuntimeSettings> debugRuntimeSettingsProvider) {
    return new AppInfoFragment_MembersInjector(viewModelFactoryProvider, debugRuntimeSettingsProvider);
  }

  @Override
  public void injectMembers(AppInfoFragment instance) {
    // Each call asks the providers again, factory first and then debug settings, so whether
    // fragments share instances depends on the providers.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectDebugRuntimeSettings(instance, debugRuntimeSettingsProvider.get());
  }

  public static void injectViewModelFactory(AppInfoFragment instance,
      GeneralViewModelFactory viewModelFactory) {
    // The value is assigned as given, with no null check.
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectDebugRuntimeSettings(AppInfoFragment instance,
      DebugRuntimeSettings debugRuntimeSettings) {
    instance.debugRuntimeSettings = debugRuntimeSettings;
  }
}
