/*
 * Contributes a SplashFragment injector by putting its subcomponent factory into the class-keyed
 * map of injector factories, letting the dispatching injector create one subcomponent per
 * SplashFragment it is asked to inject.
 */
package selvalix.farmfreegoogleplay.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import selvalix.mobile.client.ui.splashfragment.SplashFragment;

@Module(
    subcomponents = {FarmFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent.class}
)
public abstract class FarmFreeGooglePlayAppModule_ContributeSplashFragment {
  private FarmFreeGooglePlayAppModule_ContributeSplashFragment() {}

  // The parameter type decides which factory fills the map entry keyed by SplashFragment.class.
  @Binds
  @IntoMap
  @ClassKey(SplashFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SplashFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface SplashFragmentSubcomponent extends AndroidInjector<SplashFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SplashFragment> {}
  }
}
