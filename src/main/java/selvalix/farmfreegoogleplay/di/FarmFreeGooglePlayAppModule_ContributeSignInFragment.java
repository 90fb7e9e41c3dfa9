/*
 * Contributes a SignInFragment injector: the factory of the subcomponent declared below is put
 * into the class-keyed injector map, so the dispatcher can build a subcomponent for each
 * SignInFragment and fill its fields.
 */
package selvalix.farmfreegoogleplay.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import selvalix.mobile.client.ui.signinfragment.SignInFragment;

@Module(
    subcomponents = {FarmFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent.class}
)
public abstract class FarmFreeGooglePlayAppModule_ContributeSignInFragment {
  private FarmFreeGooglePlayAppModule_ContributeSignInFragment() {}

  @Binds
  @IntoMap
  @ClassKey(SignInFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(SignInFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface SignInFragmentSubcomponent extends AndroidInjector<SignInFragment> {
    /**
     * The factory takes the fragment itself as its only argument, as AndroidInjector.Factory
     * requires.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SignInFragment> {}
  }
}
