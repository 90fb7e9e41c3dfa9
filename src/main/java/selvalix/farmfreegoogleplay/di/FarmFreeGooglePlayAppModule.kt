/*
 * Each @ContributesAndroidInjector method makes Dagger generate a subcomponent for the returned
 * activity or fragment and register its factory in the map read by the Application's
 * DispatchingAndroidInjector; the methods themselves are never called.
 */
package selvalix.farmfreegoogleplay.di

import dagger.Module
import dagger.android.ContributesAndroidInjector

import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment
import selvalix.mobile.client.ui.rootactivity.New_RootActivity
import selvalix.mobile.client.ui.signinfragment.SignInFragment
import selvalix.mobile.client.ui.splashfragment.SplashFragment

@Module
abstract class FarmFreeGooglePlayAppModule {

    @ContributesAndroidInjector
    abstract fun contributeAppInfoFragment(): AppInfoFragment

    @ContributesAndroidInjector
    abstract fun contributeRootActivity(): New_RootActivity

    @ContributesAndroidInjector
    abstract fun contributeSignInFragment(): SignInFragment

    @ContributesAndroidInjector
    abstract fun contributeSplashFragment(): SplashFragment

}
