/*
 * Builds the application's object graph: every app-wide dependency is wired into a Provider field
 * once, when the component is built, and the application is handed a dispatching injector that
 * sends New_RootActivity and the three fragments to their own small injectors. Callers start with
 * builder(), supply an AppModule and optionally the other modules, then call build(), which runs
 * initialize(). inject(application) then gives the application that dispatcher. When a fragment is
 * later injected, its sub-injector takes the GeneralViewModelFactory (and, for AppInfoFragment,
 * the DebugRuntimeSettings) from this component's cached providers, so every fragment sees the
 * same instances.
 */
package selvalix.farmfreegoogleplay.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import selvalix.common.AmazonFireOrGooglePlayConfig;
import selvalix.common.appconfiguration.AppConfigurationService;
import selvalix.common.appconfiguration.AppConfigurationService_Factory;
import selvalix.common.data.appinstance.AppInstance;
import selvalix.common.data.appinstance.AppInstanceStorage;
import selvalix.common.data.identity.Identity;
import selvalix.common.data.identity.IdentityStorage;
import selvalix.common.data.remote.AppConfigurationApi;
import selvalix.common.data.repository.Repository;
import selvalix.common.data.repository.Repository_Factory;
import selvalix.common.debug.di.module.DebugModule;
import selvalix.common.debug.di.module.DebugModule_ProvideDebugRuntimeSettingsFactory;
import selvalix.common.debug.di.module.DebugModule_ProvideUserSourceApiFactory;
import selvalix.common.debug.repository.UserRepository;
import selvalix.common.debug.repository.UserRepository_Factory;
import selvalix.common.debug.repository.UserSourceApi;
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings;
import selvalix.common.di.module.AppModule;
import selvalix.common.di.module.AppModule_ProvideAppInstanceFactory;
import selvalix.common.di.module.AppModule_ProvideAppInstanceStorageFactory;
import selvalix.common.di.module.AppModule_ProvideContextFactory;
import selvalix.common.di.module.NetworkModule;
import selvalix.common.di.module.NetworkModule_ProvideIdentityFactory;
import selvalix.common.di.module.NetworkModule_ProvideIdentityStorageFactory;
import selvalix.common.di.module.NetworkModule_ProvideInterceptorFactory;
import selvalix.common.di.module.NetworkModule_ProvideOkHttpClientFactory;
import selvalix.common.ui.viewmodel.AppInfoViewModel;
import selvalix.common.ui.viewmodel.AppInfoViewModel_Factory;
import selvalix.common.ui.viewmodel.ErrorWhichLocksAppViewModel;
import selvalix.common.ui.viewmodel.ErrorWhichLocksAppViewModel_Factory;
import selvalix.common.ui.viewmodel.GeneralViewModelFactory;
import selvalix.common.ui.viewmodel.GeneralViewModelFactory_Factory;
import selvalix.common.ui.viewmodel.MainActivityViewModel;
import selvalix.common.ui.viewmodel.MainActivityViewModel_Factory;
import selvalix.common.ui.viewmodel.SignInViewModel;
import selvalix.common.ui.viewmodel.SignInViewModel_Factory;
import selvalix.common.ui.viewmodel.SplashViewModel;
import selvalix.common.ui.viewmodel.SplashViewModel_Factory;
import selvalix.farmfreegoogleplay.FarmFreeGooglePlayApplication;
import selvalix.farmfreegoogleplay.FarmFreeGooglePlayApplication_MembersInjector;
import selvalix.googleplay.di.LeanGooglePlayBillingModule;
import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment;
import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment_MembersInjector;
import selvalix.mobile.client.ui.rootactivity.New_RootActivity;
import selvalix.mobile.client.ui.signinfragment.SignInFragment;
import selvalix.mobile.client.ui.signinfragment.SignInFragment_MembersInjector;
import selvalix.mobile.client.ui.splashfragment.SplashFragment;
import selvalix.mobile.client.ui.splashfragment.SplashFragment_MembersInjector;

/**
 * Raw Provider casts are needed when the typed factory providers are put into maps whose value
 * type is a wider Provider, hence the suppressed unchecked and rawtypes warnings.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerFarmFreeGooglePlayAppComponent implements FarmFreeGooglePlayAppComponent {
  // Unscoped: each get() builds a fresh AppConfigurationService from the API, debug settings and
  // config providers, so holders do not share one instance.
  private Provider<AppConfigurationService> appConfigurationServiceProvider;

  // These four subcomponent factory providers hand out a new, stateless factory object on every
  // get(); they are the values of the class-keyed injector map.
  private Provider<FarmFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent.Factory> signInFragmentSubcomponentFactoryProvider;

  private Provider<FarmFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent.Factory> splashFragmentSubcomponentFactoryProvider;

  private Provider<FarmFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.Factory> appInfoFragmentSubcomponentFactoryProvider;

  private Provider<FarmFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent.Factory> new_RootActivitySubcomponentFactoryProvider;

  // Providers wrapped with DoubleCheck run their module method on the first get() only and return
  // that same cached object afterwards, so Context, Identity, OkHttpClient, Repository and the
  // other wrapped bindings are app-wide singletons.
  private Provider<Context> provideContextProvider;

  private Provider<DebugRuntimeSettings> provideDebugRuntimeSettingsProvider;

  private Provider<IdentityStorage> provideIdentityStorageProvider;

  private Provider<Identity> provideIdentityProvider;

  private Provider<HttpLoggingInterceptor> provideInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Repository> repositoryProvider;

  // Not wrapped, so the config module method runs again on every get().
  private Provider<AmazonFireOrGooglePlayConfig> provideAmazonFireOrGooglePlayConfigProvider;

  // ViewModel providers are unscoped: each get() constructs a new ViewModel.
  private Provider<AppInfoViewModel> appInfoViewModelProvider;

  private Provider<AppInstanceStorage> provideAppInstanceStorageProvider;

  private Provider<AppInstance> provideAppInstanceProvider;

  private Provider<AppConfigurationApi> provideAppConfigurationApiProvider;

  private Provider<MainActivityViewModel> mainActivityViewModelProvider;

  private Provider<UserSourceApi> provideUserSourceApiProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<SignInViewModel> signInViewModelProvider;

  private Provider<SplashViewModel> splashViewModelProvider;

  // Maps each ViewModel class to its provider; reading the map builds no ViewModel until a caller
  // invokes one of the stored providers.
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  // Cached, so every injected fragment receives the same GeneralViewModelFactory instance.
  private Provider<GeneralViewModelFactory> generalViewModelFactoryProvider;

  // Private: only Builder.build() calls this, after every module has been set or defaulted, so
  // initialize() never sees a null module.
  private DaggerFarmFreeGooglePlayAppComponent(AppModule appModuleParam,
      NetworkModule networkModuleParam,
      FarmFreeGooglePlayConfigModule farmFreeGooglePlayConfigModuleParam,
      DebugModule debugModuleParam) {

    initialize(appModuleParam, networkModuleParam, farmFreeGooglePlayConfigModuleParam, debugModuleParam);

  }

  // Entry point; the returned Builder must be given an AppModule before build().
  public static Builder builder() {
    return new Builder();
  }

  // Keys are the classes of the four injectable targets; a DispatchingAndroidInjector looks up the
  // runtime class of the object it is asked to inject and uses the factory stored under it.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(4).put(New_RootActivity.class, (Provider) new_RootActivitySubcomponentFactoryProvider).put(SplashFragment.class, (Provider) splashFragmentSubcomponentFactoryProvider).put(SignInFragment.class, (Provider) signInFragmentSubcomponentFactoryProvider).put(AppInfoFragment.class, (Provider) appInfoFragmentSubcomponentFactoryProvider).build();
  }

  // Builds a new map and dispatcher on each call; the string-keyed map is empty because every
  // entry here is keyed by Class.
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.newInstance(getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  // Assignment order matters: each factory's create() keeps the provider objects passed to it, so
  // every dependency field must be set before the line that uses it; moving the
  // provideContextProvider line below the DebugRuntimeSettings line, for instance, would hand that
  // factory a null provider.
  private void initialize(final AppModule appModuleParam,
      final NetworkModule networkModuleParam,
      final FarmFreeGooglePlayConfigModule farmFreeGooglePlayConfigModuleParam,
      final DebugModule debugModuleParam) {
    // Each anonymous provider returns a new factory per call; the factories are inner classes, so
    // they reach this component's cached providers.
    this.new_RootActivitySubcomponentFactoryProvider = new Provider<FarmFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent.Factory>() {
      @Override
      public FarmFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent.Factory get(

          ) {
        return new New_RootActivitySubcomponentFactory();
      }
    };
    this.splashFragmentSubcomponentFactoryProvider = new Provider<FarmFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent.Factory>() {
      @Override
      public FarmFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent.Factory get(

          ) {
        return new SplashFragmentSubcomponentFactory();
      }
    };
    this.signInFragmentSubcomponentFactoryProvider = new Provider<FarmFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent.Factory>() {
      @Override
      public FarmFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent.Factory get(

          ) {
        return new SignInFragmentSubcomponentFactory();
      }
    };
    this.appInfoFragmentSubcomponentFactoryProvider = new Provider<FarmFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.Factory>() {
      @Override
      public FarmFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.Factory get(

          ) {
        return new AppInfoFragmentSubcomponentFactory();
      }
    };
    // Context comes first because debug settings, identity storage, both repositories and app
    // instance storage all depend on it.
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
    this.provideDebugRuntimeSettingsProvider = DoubleCheck.provider(DebugModule_ProvideDebugRuntimeSettingsFactory.create(debugModuleParam, provideContextProvider));
    this.provideIdentityStorageProvider = DoubleCheck.provider(NetworkModule_ProvideIdentityStorageFactory.create(networkModuleParam, provideContextProvider));
    // Chain: Context, then IdentityStorage, then Identity; both are cached, so the Identity is
    // built from the single shared storage.
    this.provideIdentityProvider = DoubleCheck.provider(NetworkModule_ProvideIdentityFactory.create(networkModuleParam, provideIdentityStorageProvider));
    this.provideInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideInterceptorFactory.create(networkModuleParam));
    // The client receives the cached logging interceptor; the same client is later shared by
    // Repository and UserSourceApi.
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(networkModuleParam, provideInterceptorProvider));
    // Repository needs the Context, Identity and OkHttpClient providers, all assigned above.
    this.repositoryProvider = DoubleCheck.provider(Repository_Factory.create(provideContextProvider, provideIdentityProvider, provideOkHttpClientProvider));
    this.provideAmazonFireOrGooglePlayConfigProvider = FarmFreeGooglePlayConfigModule_ProvideAmazonFireOrGooglePlayConfigFactory.create(farmFreeGooglePlayConfigModuleParam);
    this.appInfoViewModelProvider = AppInfoViewModel_Factory.create(provideDebugRuntimeSettingsProvider, provideIdentityProvider, repositoryProvider, provideAmazonFireOrGooglePlayConfigProvider);
    this.provideAppInstanceStorageProvider = DoubleCheck.provider(AppModule_ProvideAppInstanceStorageFactory.create(appModuleParam, provideContextProvider));
    this.provideAppInstanceProvider = DoubleCheck.provider(AppModule_ProvideAppInstanceFactory.create(appModuleParam, provideAppInstanceStorageProvider));
    this.provideAppConfigurationApiProvider = FarmFreeGooglePlayConfigModule_ProvideAppConfigurationApiFactory.create(farmFreeGooglePlayConfigModuleParam);
    // Set here rather than first because it needs the API, debug settings and config providers
    // assigned above it.
    this.appConfigurationServiceProvider = AppConfigurationService_Factory.create(provideAppConfigurationApiProvider, provideDebugRuntimeSettingsProvider, provideAmazonFireOrGooglePlayConfigProvider);
    // MainActivityViewModel takes seven providers, including the unscoped AppConfigurationService
    // provider just set.
    this.mainActivityViewModelProvider = MainActivityViewModel_Factory.create(provideContextProvider, repositoryProvider, provideIdentityProvider, provideAppInstanceProvider, provideAmazonFireOrGooglePlayConfigProvider, provideDebugRuntimeSettingsProvider, appConfigurationServiceProvider);
    // UserSourceApi reuses the shared OkHttpClient.
    this.provideUserSourceApiProvider = DoubleCheck.provider(DebugModule_ProvideUserSourceApiFactory.create(debugModuleParam, provideOkHttpClientProvider));
    this.userRepositoryProvider = DoubleCheck.provider(UserRepository_Factory.create(provideContextProvider, provideUserSourceApiProvider));
    this.signInViewModelProvider = SignInViewModel_Factory.create(repositoryProvider, userRepositoryProvider, provideDebugRuntimeSettingsProvider);
    this.splashViewModelProvider = SplashViewModel_Factory.create(repositoryProvider);
    // Five entries: four ViewModels built from the providers above plus
    // ErrorWhichLocksAppViewModel, whose factory takes no dependencies.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(5)
        .put(AppInfoViewModel.class, (Provider) appInfoViewModelProvider)
        .put(MainActivityViewModel.class, (Provider) mainActivityViewModelProvider)
        .put(SignInViewModel.class, (Provider) signInViewModelProvider)
        .put(SplashViewModel.class, (Provider) splashViewModelProvider)
        .put(ErrorWhichLocksAppViewModel.class, (Provider) ErrorWhichLocksAppViewModel_Factory.create())
        .build();
    // Last, because it needs the finished ViewModel map provider.
    this.generalViewModelFactoryProvider = DoubleCheck.provider(GeneralViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  // The only member injection the application receives: its AndroidInjector field is set to a
  // newly built dispatcher.
  @Override
  public void inject(FarmFreeGooglePlayApplication application) {
    injectFarmFreeGooglePlayApplication(application);
  }

  private FarmFreeGooglePlayApplication injectFarmFreeGooglePlayApplication(
      FarmFreeGooglePlayApplication instance) {
    FarmFreeGooglePlayApplication_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
    return instance;
  }

  // Collects the modules; setters may be called in any order, and each returns the builder for
  // chaining.
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private FarmFreeGooglePlayConfigModule farmFreeGooglePlayConfigModule;

    private DebugModule debugModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null module is
      // rejected here rather than at build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    @Deprecated
    public Builder leanGooglePlayBillingModule(LeanGooglePlayBillingModule leanGooglePlayBillingModule) {
      Preconditions.checkNotNull(leanGooglePlayBillingModule);
      return this;
    }

    public Builder farmFreeGooglePlayConfigModule(
        FarmFreeGooglePlayConfigModule farmFreeGooglePlayConfigModule) {
      this.farmFreeGooglePlayConfigModule = Preconditions.checkNotNull(farmFreeGooglePlayConfigModule);
      return this;
    }

    public Builder debugModule(DebugModule debugModule) {
      this.debugModule = Preconditions.checkNotNull(debugModule);
      return this;
    }

    /**
     * Example: builder().appModule(m).build() creates default NetworkModule,
     * FarmFreeGooglePlayConfigModule and DebugModule instances and passes all four to the
     * constructor; omitting appModule makes checkBuilderRequirement throw IllegalStateException.
     */
    public FarmFreeGooglePlayAppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (farmFreeGooglePlayConfigModule == null) {
        this.farmFreeGooglePlayConfigModule = new FarmFreeGooglePlayConfigModule();
      }
      if (debugModule == null) {
        this.debugModule = new DebugModule();
      }
      return new DaggerFarmFreeGooglePlayAppComponent(appModule, networkModule, farmFreeGooglePlayConfigModule, debugModule);
    }
  }

  // Validates the target and builds its subcomponent; DispatchingAndroidInjector calls create()
  // and then inject() on the result.
  private final class New_RootActivitySubcomponentFactory implements FarmFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent.Factory {
    @Override
    public FarmFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent create(
        New_RootActivity activity) {
      // A null target fails with NullPointerException before any subcomponent exists.
      Preconditions.checkNotNull(activity);
      return new New_RootActivitySubcomponentImpl(activity);
    }
  }

  // Holds no state: the activity passed to the constructor is not kept.
  private final class New_RootActivitySubcomponentImpl implements FarmFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent {
    private New_RootActivitySubcomponentImpl(New_RootActivity new_RootActivityParam) {
    }


    @Override
    public void inject(New_RootActivity activity) {

    }

  }

  private final class SplashFragmentSubcomponentFactory implements FarmFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent.Factory {
    @Override
    public FarmFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent create(
        SplashFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new SplashFragmentSubcomponentImpl(fragment);
    }
  }

  // Stateless like its siblings; it injects through the outer component's providers.
  private final class SplashFragmentSubcomponentImpl implements FarmFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent {
    private SplashFragmentSubcomponentImpl(SplashFragment splashFragmentParam) {
    }

    private SplashFragment injectSplashFragment(SplashFragment instance) {
      // get() on the cached provider returns the one app-wide GeneralViewModelFactory, creating it
      // on first use.
      SplashFragment_MembersInjector.injectViewModelFactory(instance, generalViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SplashFragment fragment) {
      injectSplashFragment(fragment);
    }
  }

  private final class SignInFragmentSubcomponentFactory implements FarmFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent.Factory {
    @Override
    public FarmFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent create(
        SignInFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new SignInFragmentSubcomponentImpl(fragment);
    }
  }

  private final class SignInFragmentSubcomponentImpl implements FarmFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent {
    private SignInFragmentSubcomponentImpl(SignInFragment signInFragmentParam) {
    }

    private SignInFragment injectSignInFragment(SignInFragment instance) {
      // Same shared factory as the splash and app info fragments receive.
      SignInFragment_MembersInjector.injectViewModelFactory(instance, generalViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SignInFragment fragment) {
      injectSignInFragment(fragment);
    }
  }

  // Same null check and creation pattern as the other three factories.
  private final class AppInfoFragmentSubcomponentFactory implements FarmFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.Factory {
    @Override
    public FarmFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent create(
        AppInfoFragment fragment) {
      Preconditions.checkNotNull(fragment);
      return new AppInfoFragmentSubcomponentImpl(fragment);
    }
  }

  private final class AppInfoFragmentSubcomponentImpl implements FarmFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent {
    private AppInfoFragmentSubcomponentImpl(AppInfoFragment appInfoFragmentParam) {
    }

    private AppInfoFragment injectAppInfoFragment(AppInfoFragment instance) {
      // Two fields: the shared view model factory, then the cached DebugRuntimeSettings, the same
      // object that the ViewModels and AppConfigurationService receive.
      AppInfoFragment_MembersInjector.injectViewModelFactory(instance, generalViewModelFactoryProvider.get());
      AppInfoFragment_MembersInjector.injectDebugRuntimeSettings(instance, provideDebugRuntimeSettingsProvider.get());
      return instance;
    }

    @Override
    public void inject(AppInfoFragment fragment) {
      injectAppInfoFragment(fragment);
    }
  }
}
