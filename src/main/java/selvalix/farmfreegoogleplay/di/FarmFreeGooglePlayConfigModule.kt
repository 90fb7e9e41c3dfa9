/*
 * Supplies the app configuration bindings for the Google Play build. Both providers are unscoped,
 * so every injection gets a new object; the platform config always reports GOOGLE_PLAY.
 */
package selvalix.farmfreegoogleplay.di

import dagger.Module
import dagger.Provides

import io.reactivex.Observable

import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.data.remote.AppConfigurationApi
import selvalix.common.data.remote.AppConfigurationResponse

@Module
class FarmFreeGooglePlayConfigModule {

    @Provides
    fun provideAppConfigurationApi(): AppConfigurationApi {
        return object : AppConfigurationApi {
            override fun getAppConfiguration(url: String): Observable<AppConfigurationResponse> {
                TODO("not implemented")
            }

        }
    }


    /**
     * Anonymous object with a constant property; no module argument can change the reported store.
     */
    @Provides
    fun provideAmazonFireOrGooglePlayConfig(): AmazonFireOrGooglePlayConfig {
        return object : AmazonFireOrGooglePlayConfig {
            override val amazonFireOrGooglePlay: AmazonFireOrGooglePlayConfig.AmazonFireOrGooglePlay = AmazonFireOrGooglePlayConfig.AmazonFireOrGooglePlay.GOOGLE_PLAY
        }
    }
}
