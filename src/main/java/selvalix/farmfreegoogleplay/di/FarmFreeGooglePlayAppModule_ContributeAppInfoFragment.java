/*
 * Registers an injector for AppInfoFragment: the subcomponent declared here is created per
 * fragment, and its factory is contributed to the class-keyed map that a dispatching injector
 * searches when a fragment asks to be injected.
 */
package selvalix.farmfreegoogleplay.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment;

@Module(
    subcomponents = {FarmFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.class}
)
public abstract class FarmFreeGooglePlayAppModule_ContributeAppInfoFragment {
  private FarmFreeGooglePlayAppModule_ContributeAppInfoFragment() {}

  // @Binds exposes the subcomponent factory as an AndroidInjector.Factory entry under the key
  // AppInfoFragment.class.
  @Binds
  @IntoMap
  @ClassKey(AppInfoFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AppInfoFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface AppInfoFragmentSubcomponent extends AndroidInjector<AppInfoFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AppInfoFragment> {}
  }
}
