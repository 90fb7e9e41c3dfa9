/*
 * Builds the app-wide Dagger component when the application starts and injects itself, so the
 * DispatchingAndroidInjector returned by androidInjector can serve the activities and fragments
 * bound in the component's modules.
 */
package selvalix.farmfreegoogleplay

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import javax.inject.Inject

import selvalix.AndroidThreeTenApp
import selvalix.common.di.module.AppModule
import selvalix.farmfreegoogleplay.di.DaggerFarmFreeGooglePlayAppComponent
import selvalix.farmfreegoogleplay.di.FarmFreeGooglePlayAppComponent

class FarmFreeGooglePlayApplication : AndroidThreeTenApp(), HasAndroidInjector {

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun androidInjector(): AndroidInjector<Any> {
        return androidInjector
    }

    override fun onCreate() {
        super.onCreate()
        farmFreeGooglePlayAppComponent = DaggerFarmFreeGooglePlayAppComponent.builder()
                .appModule(AppModule(this))
                .build()
        // Fills androidInjector; reading it before this line throws, as it is lateinit.
        farmFreeGooglePlayAppComponent.inject(this)
    }

    lateinit var farmFreeGooglePlayAppComponent : FarmFreeGooglePlayAppComponent
}
