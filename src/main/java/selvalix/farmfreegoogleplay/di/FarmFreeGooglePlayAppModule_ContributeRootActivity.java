/*
 * Registers an injector for New_RootActivity: its subcomponent factory is contributed, keyed by
 * the activity class, to the map the application's dispatching injector consults, so injecting
 * that activity goes through the subcomponent declared below.
 */
package selvalix.farmfreegoogleplay.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import selvalix.mobile.client.ui.rootactivity.New_RootActivity;

@Module(
    subcomponents = {FarmFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent.class}
)
public abstract class FarmFreeGooglePlayAppModule_ContributeRootActivity {
  private FarmFreeGooglePlayAppModule_ContributeRootActivity() {}

  // The map key is New_RootActivity.class; a second binding under the same key would clash in the
  // map.
  @Binds
  @IntoMap
  @ClassKey(New_RootActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      New_RootActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface New_RootActivitySubcomponent extends AndroidInjector<New_RootActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<New_RootActivity> {}
  }
}
