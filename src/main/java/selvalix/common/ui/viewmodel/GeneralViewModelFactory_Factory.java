/*
 * Builds GeneralViewModelFactory from a provider of a map that links each ViewModel class to a
 * provider able to create it. get resolves the map and passes it to the constructor through
 * newInstance.
 */
package selvalix.common.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class GeneralViewModelFactory_Factory implements Factory<GeneralViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public GeneralViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public GeneralViewModelFactory get() {
    // The map is fetched anew on every get, so each returned factory holds whatever map the
    // provider yields at that moment.
    return newInstance(creatorsProvider.get());
  }

  public static GeneralViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new GeneralViewModelFactory_Factory(creatorsProvider);
  }

  public static GeneralViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    return new GeneralViewModelFactory(creators);
  }
}
