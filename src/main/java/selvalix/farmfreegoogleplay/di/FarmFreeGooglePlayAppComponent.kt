/*
 * Singleton-scoped Dagger component combining app, network, view-model, billing, configuration,
 * debug and Android injection modules; inject fills the Application's @Inject fields, and
 * AndroidInjectionModule supplies the maps behind DispatchingAndroidInjector.
 */
package selvalix.farmfreegoogleplay.di

import dagger.Component
import dagger.android.AndroidInjectionModule

import javax.inject.Singleton

import selvalix.common.debug.di.module.DebugModule
import selvalix.common.di.module.AppModule
import selvalix.common.di.module.NetworkModule
import selvalix.common.di.module.ViewModelModule
import selvalix.farmfreegoogleplay.FarmFreeGooglePlayApplication
import selvalix.googleplay.di.LeanGooglePlayBillingModule

@Singleton
@Component(
        modules = [
            AppModule::class,
            NetworkModule::class,
            FarmFreeGooglePlayAppModule::class,
            ViewModelModule::class,
            AndroidInjectionModule::class,
            LeanGooglePlayBillingModule::class,
            FarmFreeGooglePlayConfigModule::class,
            DebugModule::class
        ]
)
interface FarmFreeGooglePlayAppComponent {
    fun inject(app: FarmFreeGooglePlayApplication)
}
